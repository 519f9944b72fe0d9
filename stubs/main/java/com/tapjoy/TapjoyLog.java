// Stand-in for the Tapjoy SDK (not served by any registry): the members the game calls.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
	private static boolean showLog = false;

	public static void enableLogging(boolean enable) {
		showLog = enable;
	}

	static void i(String msg) {
		if (showLog) {
			Log.i("Tapjoy", msg);
		}
	}
}
