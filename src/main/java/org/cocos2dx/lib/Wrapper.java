/*
 * A static registry that the game's Java side reads: the current activity, its GL view, the
 * publisher ID and a main-thread Handler, all set together by initialized. It also holds a
 * debug-log switch and answers device and package queries. After a null activity, networkAvailable
 * returns false and the version getters return "" or 0.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

/**
 * Holds the running activity, its GL view and the publisher id for the static calls the game
 * makes; initialized(null, null, "") clears them.
 */
public class Wrapper {
	private static Activity mActivity = null;
	private static Cocos2dxGLSurfaceView mGLView = null;
	private static String mPublisherID = "";
	private static Handler mUIHandler = null;
	private static boolean mOutputLogEnable = false;

	public static void initialized(Activity activity, Cocos2dxGLSurfaceView glView, String publisherID) {
		mActivity = activity;
		mGLView = glView;
		mPublisherID = publisherID;
		// The Handler is tied to the main looper whatever thread calls this, so its posts run on
		// the UI thread. A null activity leaves it null.
		mUIHandler = activity != null ? new Handler(Looper.getMainLooper()) : null;
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static Cocos2dxGLSurfaceView getCocos2dxGLSurfaceView() {
		return mGLView;
	}

	public static Handler getUIHandler() {
		return mUIHandler;
	}

	public static String getPublisherID() {
		return mPublisherID;
	}

	public static void setOutputLogEnable(boolean enable) {
		mOutputLogEnable = enable;
	}

	public static boolean getOutputLogEnable() {
		return mOutputLogEnable;
	}

	public static void LogD(String tag, String msg) {
		// Only debug-level output passes through this switch.
		if (mOutputLogEnable) {
			Log.d(tag, msg);
		}
	}

	public static boolean networkAvailable() {
		// With no activity there is no system service to ask.
		if (mActivity == null) {
			return false;
		}
		ConnectivityManager conn = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		// True only when there is an active network and it reports itself connected.
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo() {
		// Any exception, including the one raised when mActivity is null, is turned into a null
		// result.
		try {
			return mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public static String getVersionName() {
		PackageInfo info = getPackageInfo();
		// Returns an empty name when the package info cannot be read.
		return info != null ? info.versionName : "";
	}

	public static int getVersionCode() {
		PackageInfo info = getPackageInfo();
		// Returns 0 when the package info cannot be read.
		return info != null ? info.versionCode : 0;
	}

	public static String getUid(Activity activity) {
		// getUid and getLocalMacAddress take their activity as an argument rather than using
		// mActivity, and return "" for null.
		if (activity == null) {
			return "";
		}
		return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLocalMacAddress(Activity activity) {
		if (activity == null) {
			return "";
		}
		WifiManager wifi = (WifiManager) activity.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Returns an empty string when WifiManager has no connection info.
		return info != null ? info.getMacAddress() : "";
	}
}
