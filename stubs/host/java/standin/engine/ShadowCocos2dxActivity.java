// Stand-in for the engine's native side of Cocos2dxActivity.
package standin.engine;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(Cocos2dxActivity.class)
public class ShadowCocos2dxActivity extends ShadowActivity {
	@Implementation
	protected static void nativeSetPaths(String apkPath) {
		// Only records the path, passing it nowhere.
		Engine.record("nativeSetPaths(" + apkPath + ")");
	}
}
