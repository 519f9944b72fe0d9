/*
 * Checks the static FishingJoyWrapper calls against a launched FishingJoy activity under
 * Robolectric. It covers the loading overlay, the scheduled replay reminders and the notifications
 * they post, the no-network toast, and the network type the activity reports. Each test starts
 * from launch(), which resets the servers and the engine's call record, starts the activity and
 * lets its startup work finish. After each wrapper call the tests idle the main looper before they
 * look at views, toasts or notifications.
 */
package org.cocos2dx.FishGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FishingJoyWrapperTest {
	/**
	 * The activity started in launch(). Every test reads its views, system services and strings
	 * through it.
	 */
	private FishingJoy game;

	@Before
	public void launch() throws Exception {
		// Play.servers() runs first so that the servers and the recorded engine calls are reset
		// before the activity starts and talks to them.
		Play.servers();
		game = Play.launch();
		// Waits 500 ms for startup's background threads, then runs what they posted, so that late
		// results cannot land in the middle of a test.
		Play.settle();
	}

	@Test
	public void loadingAnimationShowsAndHides() {
		FishingJoyWrapper.showLoadingAnimation();
		// Runs whatever the show call queued on the main thread. Without this step the layout and
		// animations would not yet be in place.
		shadowOf(Looper.getMainLooper()).idle();
		ImageView fish = (ImageView) game.findViewById(R.id.Fish);
		assertEquals(View.VISIBLE, game.findViewById(R.id.LoadingLayout).getVisibility());
		AnimationDrawable frames = (AnimationDrawable) fish.getDrawable();
		// The fish drawable is a three-frame animation that must already be running, while a
		// separate rotation plays on the ImageView itself.
		assertEquals(3, frames.getNumberOfFrames());
		assertTrue(frames.isRunning());
		assertTrue(fish.getAnimation() instanceof RotateAnimation);

		FishingJoyWrapper.hideLoadingAnimation();
		shadowOf(Looper.getMainLooper()).idle();
		// Hiding must clear the view's rotation and set the layout to GONE, not just stop the
		// frames.
		assertNull(fish.getAnimation());
		assertEquals(View.GONE, game.findViewById(R.id.LoadingLayout).getVisibility());
	}

	@Test
	public void remindersAreSetFiredAndCancelled() throws Exception {
		// The alarms are held by the Robolectric shadow and never fire on their own. The test
		// fires each one itself by sending its PendingIntent.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		// Robolectric's clock stays still unless the looper is advanced, so the expected trigger
		// times below can be compared exactly.
		long now = ShadowSystem.currentTimeMillis();
		// The second argument is a delay in seconds. The call with true and 60 yields the
		// "onlystart" alarm at now + 60 000 ms, and the call with false and 30 yields
		// "startandhint" at now + 30 000 ms.
		FishingJoyWrapper.pushNotification(true, 60);
		FishingJoyWrapper.pushNotification(false, 30);
		assertEquals(2, alarms.getScheduledAlarms().size());
		// The alarm scheduled second sits at index 0, so the list is not in call order.
		ShadowAlarmManager.ScheduledAlarm onlyStart = alarms.getScheduledAlarms().get(1);
		ShadowAlarmManager.ScheduledAlarm withCoins = alarms.getScheduledAlarms().get(0);
		assertEquals("onlystart", shadowOf(onlyStart.operation).getSavedIntent().getAction());
		assertEquals(now + 60000, onlyStart.getTriggerAtMs());
		assertEquals("startandhint", shadowOf(withCoins.operation).getSavedIntent().getAction());
		assertEquals(now + 30000, withCoins.getTriggerAtMs());

		NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the operation delivers its saved intent as the alarm would. The following idle
		// runs the work that posts the notification.
		onlyStart.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		// Both reminder kinds post under the same id 98663128. The second send therefore replaces
		// the first notification, and only the text differs between them.
		Notification notification = shadowOf(notifications).getNotification(98663128);
		assertEquals(game.getString(R.string.strReplayAlarm), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification reopens the game activity.
		assertEquals(FishingJoy.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		withCoins.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		notification = shadowOf(notifications).getNotification(98663128);
		assertEquals(game.getString(R.string.strReplayAlarmWithCoins), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// One call removes both pending alarms.
		FishingJoyWrapper.cancelNotification();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void networkTypeAndNotice() {
		FishingJoyWrapper.networkUnAvailableNotify();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(game.getString(R.string.strNetworkUnReachable), ShadowToast.getTextOfLatestToast());

		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE};
		// Both Wi-Fi and mobile are marked disconnected, so neither one can yield a type and the
		// result must be NETWORK_TYPE_NONE.
		for (int type : types) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertEquals(FishingJoyWrapper.NETWORK_TYPE_NONE, game.getCurrentNetType());
		// Mobile is connected first, then Wi-Fi, while mobile stays connected. The type is checked
		// after each step: mobile alone gives NETWOKR_TYPE_MOBILE, and with both up the result is
		// NETWORK_TYPE_WIFI.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type, 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(type == ConnectivityManager.TYPE_WIFI ? FishingJoyWrapper.NETWORK_TYPE_WIFI
					: FishingJoyWrapper.NETWOKR_TYPE_MOBILE, game.getCurrentNetType());
		}
	}
}
