// Stand-in for the game's native side of AlertViewWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.AlertViewWrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AlertViewWrapper.class)
public class ShadowAlertViewWrapper {
	@Implementation
	protected static void nativeClickedButtonAtIndex(int serial, int btnIdx) {
		Engine.record("nativeClickedButtonAtIndex(" + serial + "," + btnIdx + ")");
	}
}
