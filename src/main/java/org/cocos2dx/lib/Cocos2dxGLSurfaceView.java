package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The view the engine renders the game into; the engine owns the GL thread, so pausing and
 * resuming are handed to it.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onPause() {
		// super.onPause() is not called, so GLSurfaceView leaves its render thread to the engine;
		// onResume does the same.
		nativeOnPause();
	}

	@Override
	public void onResume() {
		nativeOnResume();
	}

	private static native void nativeOnPause();
	private static native void nativeOnResume();
}
