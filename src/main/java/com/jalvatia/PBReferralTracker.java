/*
 * Receives the install-referrer broadcast and, for a non-empty referrer, stores it in private
 * preferences under PREF_REFERRAL_URL, replacing any earlier value. A null or empty referrer
 * leaves what is stored untouched.
 */
package com.jalvatia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stores the install referrer that the store broadcasts, for PBConnectCore to send with the
 * user id.
 */
public class PBReferralTracker extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		PBLog.i("PBReferralTracker", "referrer: [" + referrer + "]");
		if (referrer != null && referrer.length() > 0) {
			SharedPreferences settings = context.getSharedPreferences(PBConstants.PB_PREFERENCE,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Uri.encode escapes the value, so utm_source=fishfans is stored as
			// referrer=utm_source%3Dfishfans.
			editor.putString(PBConstants.PREF_REFERRAL_URL, "referrer=" + Uri.encode(referrer));
			editor.commit();
		}
	}
}
