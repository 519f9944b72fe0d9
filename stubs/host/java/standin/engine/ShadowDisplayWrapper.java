// Stand-in for the game's native side of DisplayWrapper: each feature is enabled, and what the game is handed
// is kept in Engine.
package standin.engine;

import org.cocos2dx.lib.DisplayWrapper;
import org.cocos2dx.lib.Wrapper;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DisplayWrapper.class)
public class ShadowDisplayWrapper {
	/** The engine takes a screen at least 600dp on its short side for a tablet. */
	@Implementation
	protected static boolean nativeIsTablet() {
		return Wrapper.getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}
}
