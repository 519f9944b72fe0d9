package org.cocos2dx.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Base activity of the game: hands the package to the engine and ends the process when the engine
 * ends the game.
 */
public class Cocos2dxActivity extends Activity {
	private static Cocos2dxActivity mCurrentActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The most recently created activity becomes current; only terminateProcess clears it.
		mCurrentActivity = this;
	}

	/**
	 * Hands the engine the path of this package's APK, from which it reads the game's assets.
	 */
	protected void setPackageName(String packageName) {
		String apkFilePath = "";
		try {
			apkFilePath = getPackageManager().getApplicationInfo(packageName, 0).sourceDir;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package is not found, the engine is still called, with an empty path.
			e.printStackTrace();
		}
		nativeSetPaths(apkFilePath);
	}

	/**
	 * Runs before the process ends; subclasses save what they need here.
	 */
	protected void onTerminteProcess() {
	}

	/**
	 * Called by the engine when the game ends: the current activity finishes its work, then the
	 * process ends.
	 */
	public static void terminateProcess() {
		if (mCurrentActivity != null) {
			mCurrentActivity.onTerminteProcess();
			mCurrentActivity = null;
		}
		// killProcess ends the process at once, without onPause or onDestroy, so onTerminteProcess
		// is the last chance to save state.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private static native void nativeSetPaths(String apkPath);
}
