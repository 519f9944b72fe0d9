/*
 * Checks what launching FishingJoy sets up. That covers the layout, the activity and GL view held
 * by Wrapper, the third-party SDK clients with the app's configured ids, the startup requests to
 * the game servers, and lifecycle forwarding to Flurry and the engine. It also checks key handling
 * and the exit path. Tests build the activity from the package's launch intent, mostly through
 * Play.launch(). Engine.calls() records native calls in order, so tests clear it just before the
 * steps whose calls they assert.
 */
package org.cocos2dx.FishGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.jalvatia.PBConnect;
import com.tapjoy.TapjoyConnect;

import java.time.Duration;

import org.cocos2dx.ShareKit.SHKSinaWeibo;
import org.cocos2dx.lib.AdsController;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.DataStat;
import org.cocos2dx.lib.Wrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.Engine;
import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchShowsTheGameAndSetsUpItsServices() {
		// The account and password are written to the "SHKSinaWeibo" preferences before launch.
		// The assertions below then show that launch reads them back into SHKSinaWeibo.
		RuntimeEnvironment.getApplication().getSharedPreferences("SHKSinaWeibo", Context.MODE_PRIVATE).edit()
				.putString("SHKSinaWeiboAccount", "angler@example.com")
				.putString("SHKSinaWeiboPassword", "secret").commit();

		FishingJoy game = Play.launch();

		Cocos2dxGLSurfaceView glView = (Cocos2dxGLSurfaceView) game.findViewById(R.id.game_gl_surfaceview);
		assertNull(game.getActionBar());
		// Launch hands the activity and its GL surface view to Wrapper, and Wrapper's static
		// getters must return these same instances.
		assertSame(game, Wrapper.getActivity());
		assertSame(glView, Wrapper.getCocos2dxGLSurfaceView());
		assertEquals("YOUR_PUBLISHER_ID", Wrapper.getPublisherID());
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		assertEquals("YOUR_TAPJOY_APP_ID", tapjoy.getAppID());
		assertEquals("YOUR_TAPJOY_SECRET_KEY", tapjoy.getSecretKey());
		// The activity itself is registered as Tapjoy's earned-points notifier.
		assertSame(game, tapjoy.getEarnedPointsNotifier());
		assertEquals("angler@example.com", SHKSinaWeibo.getLastAccount());
		assertEquals("secret", SHKSinaWeibo.getLastPassword());
		assertEquals("YOUR_ADMOB_ID", AdsController.getAdMobPublisherID());
		assertEquals("YOUR_JALVATIA_ID", PBConnect.getPBConnectInstance().getAppID());
	}

	@Test
	public void launchCallsTheServers() throws Exception {
		GameServers servers = Play.servers();
		// With the static number list cleared, launch has to fetch it. The fetched value then
		// appears in preferences under SHKSinaWeiboRegisterSPNumber.
		ReflectionHelpers.setStaticField(SHKSinaWeibo.class, "mRegisterSPNumber", null);
		FishingJoy game = Play.launch();

		// The fetch runs off the main thread, so until() polls the looper for up to 15 s.
		Play.until(() -> game.getSharedPreferences("SHKSinaWeibo", 0).contains("SHKSinaWeiboRegisterSPNumber"));
		assertTrue(game.getSharedPreferences("SHKSinaWeibo", 0).getString("SHKSinaWeiboRegisterSPNumber", "").contains("<cmcc>"));
		// Launch must send exactly one connect request to the ad network. It carries the app id,
		// version name, device id and device type.
		Play.until(() -> servers.requests(GameServers.AD_NETWORK, "/click/connect").size() == 1);
		GameServers.Request connect = servers.requests(GameServers.AD_NETWORK, "/click/connect").get(0);
		assertEquals("YOUR_JALVATIA_ID", connect.get("app_id"));
		assertEquals("1.0", connect.get("app_version"));
		assertEquals(PBConnect.getPBConnectInstance().getDeviceId(), connect.get("udid"));
		assertEquals("android", connect.get("device_type"));
		// The update check sends the publisher id as "path" and the Android id set in Play.start()
		// as "uid". It also sends version name 1.0 and version code 1.
		GameServers.Request check = servers.requests(GameServers.STAT, "/index.php").get(0);
		assertEquals("checkupdate", check.get("op"));
		assertEquals("YOUR_PUBLISHER_ID", check.get("path"));
		assertEquals("9774d56d682e549c", check.get("uid"));
		assertEquals("1.0", check.get("version"));
		assertEquals("1", check.get("versioncode"));
	}

	@Test
	public void lifecycleReachesFlurryAndTheGlView() {
		Context context = RuntimeEnvironment.getApplication();
		ActivityController<FishingJoy> controller = Robolectric.buildActivity(FishingJoy.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).create();
		// The record is cleared after create, so that only the calls from resume and pause are
		// counted.
		Engine.clear();
		controller.start();
		// start begins a Flurry session with the configured API key, and stop below ends it,
		// leaving no session key.
		assertEquals("YOUR_FLURRY_API_KEY", FlurryAgent.getSessionKey());
		controller.resume().pause();
		// resume and pause each reach the engine exactly once, in that order.
		assertEquals("[nativeOnResume(), nativeOnPause()]", Engine.calls().toString());
		controller.stop();
		assertNull(FlurryAgent.getSessionKey());

		FishingJoy game = controller.get();
		// The search key is consumed and returns true, while any other key, such as A, is passed
		// on and returns false.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void exitEndsTheGameThroughTheEngine() {
		FishingJoy game = Play.launch();
		// After the session data is refreshed, 125 s of looper time pass, so the session length
		// saved on exit is 125.
		DataStat.refreshSessionData();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(125));

		// One call tells the engine, saves the session, finishes the activity, clears Wrapper's
		// activity and kills the process, as the assertions below check.
		FishingJoyWrapper.queryExitGame();

		assertTrue(Engine.calls().contains("nativeExitGame()"));
		// Takes the first stored value, whatever its key, and checks that it ends with the 125
		// seconds of the session.
		String today = game.getSharedPreferences("sessionsInfo", 0).getAll().values().iterator().next().toString();
		assertTrue(today, today.endsWith("&125"));
		assertTrue(game.isFinishing());
		assertNull(Wrapper.getActivity());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
