/*
 * Callback pair for a spend-points request: the currency and point total on success, or an error
 * message on failure.
 */
package com.jalvatia;

public interface PBSpendPointsNotifier
{
    public void getSpendPointsResponse(String currencyName, int pointTotal);

    public void getSpendPointsResponseFailed(String errorMessage);
}
