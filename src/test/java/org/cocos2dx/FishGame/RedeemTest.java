/*
 * Exercises code redemption from the dialog through to the result. The request goes to the redeem
 * server, and the native success or failure call is checked together with the result toast and the
 * local record of codes in the "RedeemCode" preferences. The server is seeded with FISH100 worth
 * 100 before launch. Replies arrive off the main thread, so tests wait with Play.until on the
 * expected native call.
 */
package org.cocos2dx.FishGame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.engine.Engine;
import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	/**
	 * Server state shared with each test: the seeded code, recorded requests and per-code state.
	 */
	private GameServers servers;
	private FishingJoy game;

	@Before
	public void launch() throws Exception {
		servers = Play.servers();
		servers.addRedeemCode("FISH100", 100);
		game = Play.launch();
		Play.settle();
		// Cleared after startup settles, so that only the calls made by redemption are asserted.
		Engine.clear();
	}

	/**
	 * Starts a redemption and polls until the named native call appears, failing after about 15 s.
	 */
	private void redeem(String code, String expectedCall) throws Exception {
		RedeemWrapper.redeemWithCode(code);
		Play.until(() -> Engine.calls().contains(expectedCall));
	}

	@Test
	public void knownCodeCreditsTheGameOnce() throws Exception {
		RedeemWrapper.showRedeemView();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("FISH100");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Play.until(() -> Engine.calls().contains("nativeRedeemSuccess(100)"));
		assertEquals(String.format(game.getString(R.string.strRedeemSuccessFmt), 100), ShadowToast.getTextOfLatestToast());
		GameServers.Request first = servers.requests(GameServers.REDEEM, "/bydr/index.php").get(0);
		// The first request to the redeem endpoint reports status "unused". The server only marks
		// the code "used" later, which is polled for on the next line.
		assertEquals("unused", first.get("status"));
		Play.until(() -> "used".equals(servers.redeemCodeState("FISH100")));

		Engine.clear();
		// Redeeming the same code again fails after just one idle, with no wait on a server reply.
		RedeemWrapper.redeemWithCode("FISH100");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[nativeRedeemFailed()]", Engine.calls().toString());
		assertEquals(game.getString(R.string.strCodeUsed), ShadowToast.getTextOfLatestToast());
		// At this point exactly two requests to the endpoint have been recorded.
		assertEquals(2, servers.requests(GameServers.REDEEM, "/bydr/index.php").size());
	}

	@Test
	public void codeUsedElsewhereFailsAndIsStoredUsed() throws Exception {
		redeem("FISH100", "nativeRedeemSuccess(100)");
		Play.until(() -> "used".equals(servers.redeemCodeState("FISH100")));
		// Clearing the local record makes the next attempt go to the server, which now answers
		// that the code is used.
		game.getSharedPreferences("RedeemCode", 0).edit().clear().commit();
		Engine.clear();

		redeem("FISH100", "nativeRedeemFailed()");
		assertEquals(game.getString(R.string.strCodeUsed), ShadowToast.getTextOfLatestToast());
		// After that answer the code is stored locally with the value 3.
		assertEquals(3, game.getSharedPreferences("RedeemCode", 0).getInt("FISH100", 0));
	}

	@Test
	public void forgedAnswerOrUnknownCodeFails() throws Exception {
		// With forged signatures on the replies, even a known code must fail, and no success call
		// may reach the engine.
		servers.setForgeRedeemSignatures(true);
		redeem("FISH100", "nativeRedeemFailed()");
		assertEquals(game.getString(R.string.strRedeemFailed), ShadowToast.getTextOfLatestToast());
		assertTrue(Engine.calls().toString(), !Engine.calls().contains("nativeRedeemSuccess(100)"));

		Engine.clear();
		redeem("NOSUCHCODE", "nativeRedeemFailed()");
		assertEquals(game.getString(R.string.strRedeemFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyCodeCancels() throws Exception {
		// An empty code fails at once, and the server never gets a request.
		RedeemWrapper.redeemWithCode("");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[nativeRedeemFailed()]", Engine.calls().toString());
		assertTrue(servers.requests(GameServers.REDEEM, "/bydr/index.php").isEmpty());
	}
}
