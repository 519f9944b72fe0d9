// Stand-in for the game's native side of AutoUpdater: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.AutoUpdater;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AutoUpdater.class)
public class ShadowAutoUpdater {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}
}
