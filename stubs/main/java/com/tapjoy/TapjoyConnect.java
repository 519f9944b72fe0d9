// Stand-in for the Tapjoy SDK and its service (not served by any registry): the members the game
// calls. It keeps the user's point balance here instead of on Tapjoy's servers.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
	public static final String CURRENCY_NAME = "points";

	private static TapjoyConnect instance = null;

	private final String appID;
	private final String secretKey;
	private TapjoyEarnedPointsNotifier earnedPointsNotifier = null;
	private int pointTotal = 0;
	private int lastReportedTotal = -1;
	private int offersShown = 0;

	private TapjoyConnect(String appID, String secretKey) {
		this.appID = appID;
		this.secretKey = secretKey;
	}

	public static void requestTapjoyConnect(Context context, String appID, String secretKey) {
		TapjoyLog.i("connect: " + appID);
		instance = new TapjoyConnect(appID, secretKey);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	public String getAppID() {
		return appID;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public TapjoyEarnedPointsNotifier getEarnedPointsNotifier() {
		return earnedPointsNotifier;
	}

	public int getOffersShown() {
		return offersShown;
	}

	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	/** Tells the notifier the balance, and the earned-points notifier what was earned since the last report. */
	public synchronized void getTapPoints(TapjoyNotifier notifier) {
		// Answers at once from the local total, where the real SDK asks Tapjoy's servers.
		notifier.getUpdatePoints(CURRENCY_NAME, pointTotal);
		if (earnedPointsNotifier != null && lastReportedTotal >= 0 && pointTotal > lastReportedTotal) {
			earnedPointsNotifier.earnedTapPoints(pointTotal - lastReportedTotal);
		}
		lastReportedTotal = pointTotal;
	}

	public synchronized void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
		if (amount <= 0 || amount > pointTotal) {
			notifier.getSpendPointsResponseFailed("Balance too low");
			return;
		}
		pointTotal -= amount;
		lastReportedTotal = pointTotal;
		notifier.getSpendPointsResponse(CURRENCY_NAME, pointTotal);
	}

	public void showOffers() {
		TapjoyLog.i("showOffers");
		// Only counts; the real SDK opens the offer wall.
		offersShown++;
	}

	/** The offer wall's side: an offer the user completed credits its points. */
	public synchronized void completeOffer(int points) {
		pointTotal += points;
	}
}
