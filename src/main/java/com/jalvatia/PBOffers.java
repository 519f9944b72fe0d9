/*
 * Opens the offer wall as a PBOffersWebView activity and, on background threads, fetches, spends
 * or awards points against the server. Each network method builds a URL from PBConnectCore's
 * generic parameters, requests it through the static PBURLConnection, parses the XML reply, and
 * calls the caller's notifier on that same worker thread. A successful reply's TapPoints value is
 * saved as the local total through PBConnectCore. getTapPoints also compares the reply with the
 * previously saved total, so it can tell the earned-points notifier about a rise. The connection
 * and the earned-points notifier are static and shared by every instance.
 */
package com.jalvatia;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.w3c.dom.Document;

/**
 * The offer wall and the user's point balance on the JalvaTia server.
 */
public class PBOffers {
	final String JALVATIA_OFFERS = "PB Offers";

	/**
	 * Each constructor call replaces this shared connection, and requestDocument uses whichever
	 * was created last.
	 */
	private static PBURLConnection jalvatiaURLConnection = null;
	/**
	 * Static, so a notifier set through any instance is used by getTapPoints on every instance.
	 */
	private static PBEarnedPointsNotifier earnedPointsNotifier = null;
	private Context context;

	public PBOffers(Context theContext) {
		context = theContext;
		jalvatiaURLConnection = new PBURLConnection();
	}

	public void showOffers() {
		showOffersWithCurrencyID(null, false);
	}

	/**
	 * With a null currencyID no currency parameters are added and showMultiCurrency is ignored.
	 * With ("gold", true) the parameters end in the currency id key set to gold and the selector
	 * key set to 1.
	 */
	public void showOffersWithCurrencyID(String currencyID, boolean showMultiCurrency) {
		String urlParams = PBConnectCore.getGenericURLParams();
		if (currencyID != null) {
			urlParams += "&" + PBConstants.PB_MULTIPLE_CURRENCY_ID + "=" + currencyID;
			urlParams += "&" + PBConstants.PB_MULTIPLE_CURRENCY_SELECTOR_FLAG + "=" + (showMultiCurrency ? "1" : "0");
		}
		Intent offersIntent = new Intent(context, PBOffersWebView.class);
		// Needed because startActivity from a Context that is not an Activity requires a new task.
		offersIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		offersIntent.putExtra(PBConstants.EXTRA_USER_ID, PBConnectCore.getUserID());
		offersIntent.putExtra(PBConstants.EXTRA_URL_PARAMS, urlParams);
		context.startActivity(offersIntent);
	}

	public void setEarnedPointsNotifier(PBEarnedPointsNotifier notifier) {
		earnedPointsNotifier = notifier;
	}

	public void getTapPoints(final PBNotifier notifier) {
		final String url = PBConstants.PB_BASE_URL + PBConstants.PB_USERDATA_URL_PATH + PBConnectCore.getGenericURLParams();
		new Thread(new Runnable() {
			public void run() {
				Document document = requestDocument(url);
				// A null document (no response or an unparsable body) or a Success value other
				// than "true" ends here, before the saved total is read or changed.
				if (!isSuccess(document)) {
					notifier.getUpdatePointsFailed(failureMessage(document));
					return;
				}
				// Assumes a successful reply carries an integer TapPoints value.
				int total = getTapPoints(document);
				notifier.getUpdatePoints(getCurrencyName(document), total);
				int lastTotal = PBConnectCore.getLocalTapPointsTotal();
				// Only a rise is reported, and a saved total of -9999 skips the notice. Example:
				// saved 25, server 40, so earnedTapPoints(15). An equal or lower total reports
				// nothing.
				if (earnedPointsNotifier != null && lastTotal != -9999 && total > lastTotal) {
					earnedPointsNotifier.earnedTapPoints(total - lastTotal);
				}
				// Saved after the comparison, so the next call measures gains from this total.
				PBConnectCore.saveTapPointsTotal(total);
			}
		}).start();
	}

	public void spendTapPoints(int points, final PBSpendPointsNotifier notifier) {
		final String url = PBConstants.PB_BASE_URL + PBConstants.PB_SPEND_POINTS_URL_PATH + PBConnectCore.getGenericURLParams()
				+ "&" + PBConstants.PB_TAP_POINTS + "=" + points;
		new Thread(new Runnable() {
			public void run() {
				Document document = requestDocument(url);
				if (isSuccess(document)) {
					int total = getTapPoints(document);
					// Storing the new total means a later getTapPoints does not count this change
					// as earned.
					PBConnectCore.saveTapPointsTotal(total);
					notifier.getSpendPointsResponse(getCurrencyName(document), total);
				} else {
					notifier.getSpendPointsResponseFailed(failureMessage(document));
				}
			}
		}).start();
	}

	public void awardTapPoints(int points, final PBAwardPointsNotifier notifier) {
		// Whole seconds; integer division drops the milliseconds.
		long timestamp = System.currentTimeMillis() / 1000;
		// The 36-character UUID string loses its four dashes, leaving 32 hex characters.
		String guid = UUID.randomUUID().toString().replace("-", "");
		final String url = PBConstants.PB_BASE_URL + PBConstants.PB_AWARD_POINTS_URL_PATH + PBConnectCore.getGenericURLParams()
				+ "&" + PBConstants.PB_TAP_POINTS + "=" + points
				+ "&" + PBConstants.PB_GUID + "=" + guid
				+ "&" + PBConstants.PB_TIMESTAMP + "=" + timestamp
				+ "&" + PBConstants.PB_VERIFIER + "=" + PBConnectCore.getAwardPointsVerifier(timestamp, points, guid);
		new Thread(new Runnable() {
			public void run() {
				Document document = requestDocument(url);
				if (isSuccess(document)) {
					int total = getTapPoints(document);
					// Saving the awarded total keeps it out of the next earned notice. After an
					// award of 25 and a server balance of 40, the earned amount is 15, not 40.
					PBConnectCore.saveTapPointsTotal(total);
					notifier.getAwardPointsResponse(getCurrencyName(document), total);
				} else {
					notifier.getAwardPointsResponseFailed(failureMessage(document));
				}
			}
		}).start();
	}

	/**
	 * Returns null both when the connection yields no body and when the body does not parse as
	 * XML.
	 */
	private Document requestDocument(String url) {
		PBLog.i(JALVATIA_OFFERS, "request: " + url);
		String response = jalvatiaURLConnection.connectToURL(url);
		return response != null ? PBUtil.buildDocument(response) : null;
	}

	private static boolean isSuccess(Document document) {
		// The first Success element's trimmed text must be exactly "true". A missing element gives
		// null and fails.
		return document != null
				&& "true".equals(PBUtil.getNodeTrimValue(document.getElementsByTagName("Success")));
	}

	private static String failureMessage(Document document) {
		if (document == null) {
			return "Failed to connect to the server.";
		}
		String message = PBUtil.getNodeTrimValue(document.getElementsByTagName("Message"));
		// Falls back to a generic text when the reply has no Message element.
		return message != null ? message : "Failed to read the server's reply.";
	}

	private static int getTapPoints(Document document) {
		// Reads the first TapPoints element, trimmed.
		return Integer.parseInt(PBUtil.getNodeTrimValue(document.getElementsByTagName("TapPoints")));
	}

	private static String getCurrencyName(Document document) {
		// Null when the reply has no CurrencyName element.
		return PBUtil.getNodeTrimValue(document.getElementsByTagName("CurrencyName"));
	}
}
