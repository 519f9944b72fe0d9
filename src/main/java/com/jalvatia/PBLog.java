/*
 * Gates Android log output behind one static switch, off by default; i and e stay silent until
 * enableLogging(true).
 */
package com.jalvatia;

import android.util.Log;

public class PBLog {
	private static boolean showLog = false;

	public static void enableLogging(boolean enable) {
		showLog = enable;
	}

	public static void i(String tag, String msg) {
		if (showLog) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (showLog) {
			Log.e(tag, msg);
		}
	}
}
