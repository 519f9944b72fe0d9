package com.jalvatia;

public interface PBNotifier {
	public void getUpdatePoints(String responseText, int earnedPoints);
	public void getUpdatePointsFailed(String error);
}
