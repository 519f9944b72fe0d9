// Stand-in for the game's native side of SHKSharer: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.ShareKit.SHKSharer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SHKSharer.class)
public class ShadowSHKSharer {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}
}
