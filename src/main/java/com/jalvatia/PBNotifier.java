/*
 * Callback for a tap-points query: currency name and total, or an error.
 */
package com.jalvatia;

public interface PBNotifier {
	public void getUpdatePoints(String currencyName, int pointTotal);
	public void getUpdatePointsFailed(String error);
}
