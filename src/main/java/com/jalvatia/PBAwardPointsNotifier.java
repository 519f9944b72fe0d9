/*
 * Callback for an award-points request: currency name and new total, or an error.
 */
package com.jalvatia;

public interface PBAwardPointsNotifier {
	public void getAwardPointsResponse(String currencyName, int pointTotal);
	public void getAwardPointsResponseFailed(String error);
}
