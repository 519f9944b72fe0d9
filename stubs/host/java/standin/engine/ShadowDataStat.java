// Stand-in for the game's native side of DataStat: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.DataStat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DataStat.class)
public class ShadowDataStat {
	@Implementation
	protected static boolean nativeEnabled() {
		return true;
	}
}
