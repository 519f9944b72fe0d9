// Stand-in for the game's native side of JalvaTiaWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.JalvaTiaWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(JalvaTiaWrapper.class)
public class ShadowJalvaTiaWrapper {
	@Implementation
	protected static void nativeEarnTapPoints(int points) {
		Engine.record("nativeEarnTapPoints(" + points + ")");
	}

	@Implementation
	protected static void nativeGetTapPoints(String currencyName, int pointTotal) {
		Engine.record("nativeGetTapPoints(" + currencyName + "," + pointTotal + ")");
	}
}
