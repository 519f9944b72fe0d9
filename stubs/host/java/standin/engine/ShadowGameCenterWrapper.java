// Stand-in for the game's native side of GameCenterWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.GameCenterWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GameCenterWrapper.class)
public class ShadowGameCenterWrapper {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}
}
