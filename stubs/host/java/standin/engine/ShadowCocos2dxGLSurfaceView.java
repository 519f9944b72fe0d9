// Stand-in for the engine's native side of Cocos2dxGLSurfaceView.
package standin.engine;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(Cocos2dxGLSurfaceView.class)
public class ShadowCocos2dxGLSurfaceView extends ShadowGLSurfaceView {
	@Implementation
	protected static void nativeOnPause() {
		// Records the call; no native pause code runs.
		Engine.record("nativeOnPause()");
	}

	@Implementation
	protected static void nativeOnResume() {
		Engine.record("nativeOnResume()");
	}
}
