package org.cocos2dx.FishGame;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.engine.Engine;
import standin.server.GameServers;

/** Starts the game as the host does, with the stand-ins up, and waits on its background work. */
public class Play {

	/** The servers' stand-in, started once and put back to its first state. */
	public static GameServers servers() throws Exception {
		GameServers servers = GameServers.start();
		servers.reset();
		Engine.clear();
		return servers;
	}

	public static ActivityController<FishingJoy> start() {
		Context context = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID lets requests that carry the uid be checked against a known value.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// setup() takes the activity through create, start and resume, as a real launch does.
		return Robolectric.buildActivity(FishingJoy.class, launch).setup();
	}

	public static FishingJoy launch() {
		return start().get();
	}

	/** Runs the main looper until the condition holds, for up to fifteen seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		// 300 rounds of 50 ms give the fifteen-second limit. The looper is idled before each
		// check, so callbacks posted by other threads are counted.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	/** Lets work in flight on other threads finish, then runs what it posted. */
	public static void settle() throws Exception {
		// Half a second is a fixed allowance, not a wait for completion, so slower work can still
		// land afterwards.
		Thread.sleep(500);
		// This advances the clock 10 ms, which also runs delayed posts that fall due in that
		// window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
