package com.jalvatia;

public interface PBAwardPointsNotifier {
	public void getAwardPointsResponse(String responseText, int award);
	public void getAwardPointsResponseFailed(String error);
}
