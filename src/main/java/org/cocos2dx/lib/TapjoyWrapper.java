/*
 * Gates calls into the Tapjoy SDK and into native code on a native enabled flag, which is checked
 * again on each call. initialized must run first. It creates the spend notifier and stores the
 * points notifier that getTapPoints passes on, then connects and registers the earned-points
 * notifier. getUpdatePoints and earnedTapPoints carry point totals back to native code.
 */
package org.cocos2dx.lib;

import android.content.Context;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyLog;
import com.tapjoy.TapjoyNotifier;

public class TapjoyWrapper {
	private static void LogD(String msg) {
	    Wrapper.LogD("TapjoyWrapper", msg);
	}
	
	public static boolean enabled() {
		boolean ret = nativeEnabled();
	    if (!ret) {
	    	LogD("nativeEnabled return false!");
	    }
	    
	    return ret;
	}
	
	private static TapjoyNotifier tapjoyNotifier;
	private static NullTapjoySpendPointsNotifier nullTapjoySpendPointsNotifier;
	public static void initialized(Context ctx, String appid, String secretKey, TapjoyNotifier val,TapjoyEarnedPointsNotifier earnedNotifier) {
		if (enabled()) {
			nullTapjoySpendPointsNotifier = new NullTapjoySpendPointsNotifier();
			tapjoyNotifier = val;
			TapjoyConnect.requestTapjoyConnect(ctx, appid, secretKey);
			TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(earnedNotifier);
		}
	}
	
	/**
	 * True only after initialized ran with enabled() true and a non-null notifier. It does not
	 * reflect whether the connect request succeeded.
	 */
	public static boolean isInitialized() {
		return tapjoyNotifier != null;
	}

	public static void enableLogging(boolean enable) {
		LogD("enableLogging:" + enable);
		if (enabled()) {
			TapjoyLog.enableLogging(enable);
		}
	}

	/**
     * Requests the user's Tap Point total; the result goes to the
     * TapjoyNotifier passed to initialized.
     */
	public static void getTapPoints() {
		LogD("getTapPoints");
		if (enabled()) {
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(tapjoyNotifier);
		}
	}
	/**
     * Shows the Tapjoy offers.
     */
	public static void showOffers() {
		LogD("showOffers");
		if (enabled()) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}
	
	//Native Methods
	private static native boolean nativeEnabled();	
	private native static void nativeGetUpdatePoints(String currencyName, int pointTotal);
	private native static void nativeEarnedTapPoints(int pointTotal);

	public static void getUpdatePoints(String currencyName, int pointTotal) {
		LogD("getUpdatePoints:" + currencyName + ":" + pointTotal);
		if (enabled()) {
			nativeGetUpdatePoints(currencyName, pointTotal);
		}
	}
	
	/**
	 * Spend results go to the do-nothing notifier, so the success or failure of a spend is never
	 * reported back.
	 */
	public static void spendTapPoints(int pointsSpent) {
		LogD("spendTapPoints:" + pointsSpent);
		if (enabled()) {
			TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(pointsSpent, nullTapjoySpendPointsNotifier);
		}
	}
	
	/**
	 * Forwards the earned amount to native code only while enabled; otherwise the amount is logged
	 * and dropped.
	 */
	public static void earnedTapPoints(int pointsEarned) {
		LogD("earnedTapPoints:" + pointsEarned);
		if (enabled()) {
			nativeEarnedTapPoints(pointsEarned);
		}
	}
	
}
