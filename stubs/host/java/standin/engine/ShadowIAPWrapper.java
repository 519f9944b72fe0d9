// Stand-in for the game's native side of IAPWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.IAPWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(IAPWrapper.class)
public class ShadowIAPWrapper {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}

	@Implementation
	protected static void nativeDidLoginFailed() {
		Engine.record("nativeDidLoginFailed()");
	}

	@Implementation
	protected static void nativeDidLoginSuccess() {
		Engine.record("nativeDidLoginSuccess()");
	}

	@Implementation
	protected static void nativeDidReceivedProducts(String products) {
		Engine.record("nativeDidReceivedProducts(" + products + ")");
	}

	@Implementation
	protected static void nativeDidFailedTransaction(String productIdentifier) {
		Engine.record("nativeDidFailedTransaction(" + productIdentifier + ")");
	}

	@Implementation
	protected static void nativeDidCompleteTransaction(String productIdentifier) {
		Engine.record("nativeDidCompleteTransaction(" + productIdentifier + ")");
	}
}
