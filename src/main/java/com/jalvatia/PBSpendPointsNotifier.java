package com.jalvatia;

public interface PBSpendPointsNotifier
{
    public void getSpendPointsResponse(String responseURL, int finalSpendPoints);

    public void getSpendPointsResponseFailed(String errorMessage);
}
