/*
 * Callback reporting how many points the user has earned.
 */
package com.jalvatia;

public interface PBEarnedPointsNotifier {
	public void earnedTapPoints(final int earnedPoints);
}
