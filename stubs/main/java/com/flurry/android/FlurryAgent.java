// Stand-in for the Flurry analytics SDK (not served by any registry): the members the game calls.
// It keeps the open session and the logged events where a run can read them.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {
	private static String sessionKey = null;
	private static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String apiKey) {
		// Only records the key; the real SDK also starts reporting to Flurry.
		sessionKey = apiKey;
	}

	public static void onEndSession(Context context) {
		sessionKey = null;
	}

	public static synchronized void logEvent(String eventName, Map<String, String> parameters) {
		events.add(parameters == null ? eventName : eventName + parameters);
	}

	/** The key of the open session, or null when none is open. */
	public static String getSessionKey() {
		return sessionKey;
	}

	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(events);
	}
}
