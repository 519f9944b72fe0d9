// Stand-in for the game's native side of FlurryAPIWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.FlurryAPIWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FlurryAPIWrapper.class)
public class ShadowFlurryAPIWrapper {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}
}
