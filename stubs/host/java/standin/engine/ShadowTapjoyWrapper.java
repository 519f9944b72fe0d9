// Stand-in for the game's native side of TapjoyWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.TapjoyWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(TapjoyWrapper.class)
public class ShadowTapjoyWrapper {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}

	@Implementation
	protected static void nativeGetUpdatePoints(String currencyName, int pointTotal) {
		Engine.record("nativeGetUpdatePoints(" + currencyName + "," + pointTotal + ")");
	}

	@Implementation
	protected static void nativeEarnedTapPoints(int pointTotal) {
		Engine.record("nativeEarnedTapPoints(" + pointTotal + ")");
	}
}
