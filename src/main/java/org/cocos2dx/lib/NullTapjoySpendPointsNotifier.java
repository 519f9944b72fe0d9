/*
 * Discards both outcomes of a Tapjoy spend request, for callers that need a notifier but ignore
 * the result.
 */
package org.cocos2dx.lib;

import com.tapjoy.TapjoySpendPointsNotifier;

class NullTapjoySpendPointsNotifier implements TapjoySpendPointsNotifier {
    @Override
    public void getSpendPointsResponse(String currencyName, int pointTotal) {
        // Do nothing
    }

    @Override
    public void getSpendPointsResponseFailed(String error) {
        // Do nothing
    }
}
