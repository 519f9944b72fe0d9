/*
 * Checks the JalvaTia and Tapjoy point wrappers: JalvaTia balances live in GameServers and are
 * changed by spend requests, while Tapjoy points come from TapjoyConnect, and every balance the
 * game is handed is read from Engine.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jalvatia.PBConnect;
import com.tapjoy.TapjoyConnect;

import org.cocos2dx.FishGame.Play;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.engine.Engine;
import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
	private GameServers servers;

	@Before
	public void launch() throws Exception {
		servers = Play.servers();
		Play.launch();
		Play.settle();
		Engine.clear();
	}

	@Test
	public void jalvaTiaBalanceReachesTheGameAndSpendingKeepsToIt() throws Exception {
		String user = PBConnect.getPBConnectInstance().getUserID();
		// The balance is set on the server under the SDK's user id, so getTapPoints must hand the
		// game 120 coins.
		servers.setBalance(user, 120);
		JalvaTiaWrapper.getTapPoints();
		Play.until(() -> Engine.calls().contains("nativeGetTapPoints(coins,120)"));

		JalvaTiaWrapper.spendTapPoints(50);
		Play.until(() -> servers.balance(user) == 70);
		// 500 is more than the 70 left, so the server refuses this second spend and the balance
		// stays 70.
		JalvaTiaWrapper.spendTapPoints(500);
		Play.until(() -> servers.requests(GameServers.AD_SERVICE, "/purchase_vg/spend").size() == 2);
		JalvaTiaWrapper.getTapPoints();
		Play.until(() -> Engine.calls().contains("nativeGetTapPoints(coins,70)"));
		assertEquals(70, servers.balance(user));
	}

	@Test
	public void tapjoyPointsAndEarningsReachTheGame() throws Exception {
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		TapjoyWrapper.getTapPoints();
		// Completing an offer of 30 makes the second query report 30, followed by an earned
		// callback of 30.
		tapjoy.completeOffer(30);
		TapjoyWrapper.getTapPoints();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[nativeGetUpdatePoints(points,0), nativeGetUpdatePoints(points,30), nativeEarnedTapPoints(30)]",
				Engine.calls().toString());

		Engine.clear();
		// Spending 10 of the 30 leaves 20.
		TapjoyWrapper.spendTapPoints(10);
		TapjoyWrapper.getTapPoints();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[nativeGetUpdatePoints(points,20)]", Engine.calls().toString());

		TapjoyWrapper.showOffers();
		assertTrue(tapjoy.getOffersShown() == 1);
	}
}
