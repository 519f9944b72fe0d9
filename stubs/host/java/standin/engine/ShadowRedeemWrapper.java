// Stand-in for the game's native side of RedeemWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.FishGame.RedeemWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RedeemWrapper.class)
public class ShadowRedeemWrapper {
	@Implementation
	protected static void nativeRedeemSuccess(int money) {
		Engine.record("nativeRedeemSuccess(" + money + ")");
	}

	@Implementation
	protected static void nativeRedeemFailed() {
		Engine.record("nativeRedeemFailed()");
	}
}
