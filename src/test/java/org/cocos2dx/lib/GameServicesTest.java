/*
 * Drives the Java wrappers the game calls (alert dialogs, in-app purchases, game center and Flurry
 * events) and checks what reaches the game, as recorded by Engine, or what the GameCenterStandIn
 * and FlurryAgent classes received. Each test starts from a launched game with Engine's record
 * cleared, and unpaid() sets BillingStandIn back to unpaid so a paid state cannot reach the next
 * test. Dialogs and callbacks posted to the main looper run only when idle() drains it, so
 * assertions follow an idle().
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.FishGame.FishingJoy;
import org.cocos2dx.FishGame.Play;
import org.cocos2dx.FishGame.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BillingStandIn;
import standin.GameCenterStandIn;
import standin.engine.Engine;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
	private FishingJoy game;

	@Before
	public void launch() throws Exception {
		Play.servers();
		game = Play.launch();
		Play.settle();
		Engine.clear();
	}

	@After
	public void unpaid() {
		BillingStandIn.setPaid(false);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertViewTellsTheGameWhichButton() {
		// Of four labels, the first goes on the negative button, the second on the positive and
		// the third on the neutral; the fourth is not checked. Clicking positive hands the game
		// index 1 with serial 7.
		AlertViewWrapper.showAlertView(7, "Leave?", "Your catch is saved.", new String[] {"No", "Yes", "Later", "Never"});
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Leave?", shadowOf(dialog).getTitle().toString());
		assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Later", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[nativeClickedButtonAtIndex(7,1)]", Engine.calls().toString());

		Engine.clear();
		AlertViewWrapper.showAlertView(8, "t", "m", new String[] {"OK"});
		idle();
		// Cancelling a one-button dialog reaches the game as index 0 for serial 8.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertEquals("[nativeClickedButtonAtIndex(8,0)]", Engine.calls().toString());
	}

	@Test
	public void purchasesLogInFirstAndFailUnlessPaid() {
		// Expected order: one login before the first product request, then products for each id; a
		// payment fails while BillingStandIn is unpaid (coins_100) and completes once paid
		// (coins_500).
		IAPWrapper.requestProductData("coins_100");
		idle();
		IAPWrapper.requestProductData("coins_500");
		IAPWrapper.addPayment("coins_100");
		BillingStandIn.setPaid(true);
		IAPWrapper.addPayment("coins_500");
		idle();
		assertEquals("[nativeDidLoginSuccess(), nativeDidReceivedProducts(coins_100), nativeDidReceivedProducts(coins_500), "
				+ "nativeDidFailedTransaction(coins_100), nativeDidCompleteTransaction(coins_500)]", Engine.calls().toString());

		Engine.clear();
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request only shows the unreachable toast and hands the game
		// nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		IAPWrapper.requestProductData("coins_100");
		idle();
		assertEquals(game.getString(R.string.strNetworkUnReachable), ShadowToast.getTextOfLatestToast());
		assertTrue(Engine.calls().isEmpty());
	}

	@Test
	public void gameCenterCallsReachTheService() {
		// Only entries added after this count are compared.
		int before = GameCenterStandIn.getRequests().size();
		GameCenterWrapper.reportScore(1200, "biggest_catch");
		GameCenterWrapper.submitAchievement("shark_hunter", 50.0);
		GameCenterWrapper.showLeaderboard("biggest_catch");
		GameCenterWrapper.showAchievements();
		GameCenterWrapper.showGameCenterEntrance(true);
		List<String> requests = GameCenterStandIn.getRequests();
		assertEquals("[reportScore biggest_catch 1200, submitAchievement shark_hunter 50.0, showLeaderboard biggest_catch, "
				+ "showAchievements, showGameCenterEntrance true]", requests.subList(before, requests.size()).toString());
	}

	@Test
	public void analyticsEventsReachFlurry() {
		// Only events added after this count are compared; an event with parameters is listed as
		// its name followed by its map, as catch{fish=shark}.
		int before = FlurryAgent.getEvents().size();
		Hashtable<String, String> parameters = new Hashtable<String, String>();
		parameters.put("fish", "shark");
		FlurryAPIWrapper.logEvent("stage_clear");
		FlurryAPIWrapper.logEvent("catch", parameters);
		List<String> events = FlurryAgent.getEvents();
		assertEquals("[stage_clear, catch{fish=shark}]", events.subList(before, events.size()).toString());
	}
}
