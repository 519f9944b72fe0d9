/*
 * Robolectric tests that drive the game's PBConnect entry point against the GameServers returned
 * by Play.servers(). They cover balance, award and earned-points notices, offer-wall intent
 * extras, user-id reporting with the install referrer, registration, action reporting, paid-app
 * timing, display ads and the device-id fallback. Each test launches the game and waits for it to
 * settle first. Notifiers turns every callback into a string in told. Because results arrive on
 * worker threads, tests wait with Play.until and then compare the text and order exactly.
 */
package com.jalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.FishGame.FishingJoy;
import org.cocos2dx.FishGame.Play;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class PBConnectTest {
	private GameServers servers;
	private FishingJoy game;
	private PBConnect connect;
	/**
	 * Synchronized because worker threads add entries while the test thread reads them.
	 */
	private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	/** An app's notifiers: each writes down what it was told. */
	private class Notifiers implements PBAwardPointsNotifier, PBEarnedPointsNotifier, PBNotifier, PBRegisterNotifier,
			PBDisplayAdNotifier {
		public void getAwardPointsResponse(String currencyName, int total) {
			told.add("award " + currencyName + " " + total);
		}

		public void getAwardPointsResponseFailed(String error) {
			told.add("award failed " + error);
		}

		public void earnedTapPoints(int earnedPoints) {
			told.add("earned " + earnedPoints);
		}

		public void getUpdatePoints(String currencyName, int total) {
			// Records only the total, so points entries carry no currency name.
			told.add("points " + total);
		}

		public void getUpdatePointsFailed(String error) {
			told.add("points failed " + error);
		}

		public void getAddRegisterFailed(String error) {
			told.add("register failed " + error);
		}

		public void getDisplayAdResponse(View webView) {
			told.add("ad");
		}

		public void getDisplayAdResponseFailed(String error) {
			told.add("ad failed " + error);
		}
	}

	@Before
	public void launch() throws Exception {
		servers = Play.servers();
		game = Play.launch();
		Play.settle();
		connect = PBConnect.getPBConnectInstance();
	}

	@Test
	public void awardedPointsAreVerifiedAndEarningsTold() throws Exception {
		Notifiers notifiers = new Notifiers();
		connect.setEarnedPointsNotifier(notifiers);
		connect.getTapPoints(notifiers);
		// The first balance check saves 0 as the local total, so later rises count as earned.
		Play.until(() -> told.contains("points 0"));

		connect.awardTapPoints(25, notifiers);
		// The award stores 25 as the local total.
		Play.until(() -> told.contains("award coins 25"));
		servers.setBalance(connect.getUserID(), 40);
		connect.getTapPoints(notifiers);
		// With the balance at 40 and 25 saved, the check reports points 40 and earned 15.
		Play.until(() -> told.contains("earned 15"));
		// Checks the exact sequence: the earned notice comes after the points callback of the same
		// check.
		assertEquals("[points 0, award coins 25, points 40, earned 15]", told.toString());
	}

	@Test
	public void offersOpenTheOfferWallForTheUser() throws Exception {
		connect.showOffers();
		Intent offers = shadowOf(game.getApplication()).getNextStartedActivity();
		assertEquals(PBOffersWebView.class.getName(), offers.getComponent().getClassName());
		// USER_ID and URL_PARAMS are the extra keys the offers screen reads.
		assertEquals(connect.getUserID(), offers.getStringExtra("USER_ID"));
		assertTrue(offers.getStringExtra("URL_PARAMS").contains("app_id=YOUR_JALVATIA_ID"));

		connect.showOffersWithCurrencyID("gold", true);
		offers = shadowOf(game.getApplication()).getNextStartedActivity();
		// Currency id comes before the selector flag, and true is sent as 1.
		assertTrue(offers.getStringExtra("URL_PARAMS").endsWith("&currency_id=gold&currency_selector=1"));
	}

	@Test
	public void userIdIsSentWithTheInstallReferral() throws Exception {
		// Sent to this package explicitly so the app's receiver gets it before PBConnect is
		// requested again.
		game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName())
				.putExtra("referrer", "utm_source=fishfans"));
		Play.settle();
		PBConnect.requestPBConnect(game, "YOUR_JALVATIA_ID", "YOUR_JALVATIA_SECRET_KEY");
		String device = connect.getUserID();
		try {
			PBConnect.getPBConnectInstance().setUserID("player-7");
			Play.until(() -> servers.requests(GameServers.AD_NETWORK, "/click/set_publisher_user_id").size() == 1);
			GameServers.Request request = servers.requests(GameServers.AD_NETWORK, "/click/set_publisher_user_id").get(0);
			assertEquals("player-7", request.get("publisher_user_id"));
			// The referrer must arrive at the server decoded, exactly as broadcast.
			assertEquals("utm_source=fishfans", request.get("referrer"));
			assertTrue(request.secure);
		} finally {
			// Restores the device's user id even when an assertion fails, so later tests see the
			// original.
			PBConnectCore.setUserID(device);
		}
	}

	@Test
	public void registerSendsTheUserAndAFailureIsTold() throws Exception {
		Notifiers notifiers = new Notifiers();
		connect.addRegister("name=angler&age=30", notifiers);
		Play.until(() -> servers.requests(GameServers.OFFER_WALL, "/click/add_register").size() == 1);
		// The user info string is sent unchanged as the userinfo parameter.
		assertEquals("name=angler&age=30", servers.requests(GameServers.OFFER_WALL, "/click/add_register").get(0).get("userinfo"));

		connect.addRegister("", notifiers);
		Play.until(() -> told.contains("register failed server add faild."));
		// Only the failure was told, so the first, successful registration produced no callback.
		assertEquals(1, told.size());
	}

	@Test
	public void eachActionIsReportedWithItsOwnParameters() throws Exception {
		connect.actionComplete("level-10");
		connect.actionComplete("level-20");
		// Three requests: one made at launch plus one for each action.
		Play.until(() -> servers.requests(GameServers.AD_NETWORK, "/click/connect").size() == 3);
		assertTrue(servers.requests(GameServers.AD_NETWORK, "/click/connect").get(0).secure);
		List<String> actions = new ArrayList<String>();
		for (GameServers.Request action : servers.requests(GameServers.AD_NETWORK, "/click/connect").subList(1, 3)) {
			// Each action request carries two app_id values, with the action id first, and one
			// verifier.
			assertEquals(2, action.params.get("app_id").size());
			assertEquals(1, action.params.get("verifier").size());
			assertTrue(action.secure);
			actions.add(action.params.get("app_id").get(0));
		}
		// The order is not checked because the two actions may reach the server in either order.
		assertTrue(actions.contains("level-10") && actions.contains("level-20"));
	}

	@Test
	public void paidAppActionIsReportedAfterFifteenMinutesOfPlay() throws Exception {
		// 890000 ms of stored play is 10 s short of the 900000 ms in fifteen minutes.
		game.getSharedPreferences("pbPrefrences", 0).edit().putLong("jalvatia_elapsed_time", 890000L).commit();
		connect.enablePaidAppWithActionID("paid-app");
		Play.settle();
		// Right after enabling, only the launch request exists.
		assertEquals(1, servers.requests(GameServers.AD_NETWORK, "/click/connect").size());
		// The paid-app request comes only once the remaining play time has passed.
		Play.until(() -> servers.requests(GameServers.AD_NETWORK, "/click/connect").size() == 2);
		assertEquals("paid-app", servers.requests(GameServers.AD_NETWORK, "/click/connect").get(1).params.get("app_id").get(0));
	}

	@Test
	public void displayAdsAskForTheNamedAdAndReachTheirOwnNotifier() throws Exception {
		connect.getDisplayAdWithCurrencyID("gold", "PauseGame", game, new Notifiers());
		// Overrides only the success callback, so each ad's response can be told apart by its own
		// notifier.
		connect.getDisplayAd(game, "Game", new Notifiers() {
			public void getDisplayAdResponse(View webView) {
				told.add("game ad");
			}
		});
		Play.until(() -> told.size() == 2);
		assertTrue(told.contains("ad") && told.contains("game ad"));
		List<String> names = new ArrayList<String>();
		for (GameServers.Request request : servers.requests(GameServers.AD_SERVICE, "/click/display_ad")) {
			names.add(request.get("adname"));
			assertTrue(request.secure);
		}
		// Both ads must be requested by name over secure connections.
		assertTrue(names.contains("PauseGame") && names.contains("Game"));
	}

	@Test
	public void deviceIdFallsBackToTheStoredOneWhenThePhoneRefusesIt() throws Exception {
		// With phone-state permission refused, the stored emulatorDeviceId must be used as the
		// device id.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		game.getSharedPreferences("pbPrefrences", 0).edit().putString("emulatorDeviceId", "emulator-7").commit();
		PBConnect.requestPBConnect(game, "YOUR_JALVATIA_ID", "YOUR_JALVATIA_SECRET_KEY");
		assertEquals("emulator-7", PBConnect.getPBConnectInstance().getDeviceId());
	}
}
