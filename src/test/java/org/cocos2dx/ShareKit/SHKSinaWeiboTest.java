/*
 * Drives sharing to Sina Weibo from the game. It covers the xAuth login screen, the edit screen
 * (SHKOAuthActivity) where the text is confirmed or given up, and the browser OAuth flow. It also
 * covers posting text and images, and registering by SMS to a number picked from the SIM
 * subscriber id. The test reads each intent the code starts from the shadow application and builds
 * that activity itself with open(). Each test starts with no access token, so sharing goes through
 * login unless a test sets one. xAuth mode is static, so @After turns it back on.
 */
package org.cocos2dx.ShareKit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.cocos2dx.FishGame.FishingJoy;
import org.cocos2dx.FishGame.Play;
import org.cocos2dx.FishGame.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class SHKSinaWeiboTest {
	private FishingJoy game;
	/**
	 * Queue of intents for activities started by the code. It is cleared at setup so that the
	 * activities launch starts do not count.
	 */
	private ShadowApplication app;

	@Before
	public void launch() throws Exception {
		Play.servers();
		// Cleared before launch, so that no token left by an earlier test lets sharing skip the
		// login.
		OAuthConstant.getInstance().setAccessToken(null);
		game = Play.launch();
		Play.settle();
		app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearNextStartedActivities();
	}

	@After
	public void useXAuthAgain() {
		SHKSinaWeibo.setUseXAuth(true);
	}

	/**
	 * Builds a share item from a title, a shareType and an optional image path. The "image" key is
	 * left out entirely when the path is null.
	 */
	private static Hashtable<String, Object> item(String title, int shareType, String image) {
		Hashtable<String, Object> item = new Hashtable<String, Object>();
		item.put("title", title);
		item.put("shareType", shareType);
		if (image != null) {
			item.put("image", image);
		}
		return item;
	}

	/**
	 * Starts may come from background work, so this polls for up to 15 s, then takes the intent
	 * off the queue.
	 */
	private Intent nextStarted() throws Exception {
		Play.until(() -> app.peekNextStartedActivity() != null);
		return app.getNextStartedActivity();
	}

	/**
	 * Builds the activity for the intent and runs it through create, start and resume.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/**
	 * Shares the item, requires that the next start is the xAuth login screen, and opens that
	 * screen.
	 */
	private SHKSinaWeiboXAuthActivity loginScreen(Hashtable<String, Object> item) throws Exception {
		SHKSinaWeibo.shareItem(item);
		Intent intent = nextStarted();
		assertEquals(SHKSinaWeiboXAuthActivity.class.getName(), intent.getComponent().getClassName());
		return open(SHKSinaWeiboXAuthActivity.class, intent);
	}

	private static void logIn(Activity screen, String account, String password) {
		((EditText) screen.findViewById(R.id.etSinaWeiboLoginAccount)).setText(account);
		((EditText) screen.findViewById(R.id.etSinaWeiboLoginPassword)).setText(password);
		screen.findViewById(R.id.btnSinaWeiboLoginLogin).performClick();
	}

	/**
	 * Clicks the given button of the most recent dialog, then runs the work the click posted.
	 */
	private static void confirm(int button) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void xAuthLoginOpensTheEditScreenWithTheTitle() throws Exception {
		// initialized() re-reads the saved account, so the login fields come up filled with it.
		SHKSinaWeibo.saveLastAccount("angler@example.com", "secret");
		SHKSinaWeibo.initialized(game);
		SHKSinaWeiboXAuthActivity login = loginScreen(item("Caught a shark!", 2, null));
		assertEquals("angler@example.com", ((EditText) login.findViewById(R.id.etSinaWeiboLoginAccount)).getText().toString());
		assertEquals("secret", ((EditText) login.findViewById(R.id.etSinaWeiboLoginPassword)).getText().toString());

		// An empty account is refused before any request, so nothing is started.
		logIn(login, "", "secret");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.peekNextStartedActivity());

		// A good login starts the edit screen, finishes the login screen and saves the new account
		// in preferences.
		logIn(login, "new@example.com", "pw");
		Intent edit = nextStarted();
		assertEquals(SHKOAuthActivity.class.getName(), edit.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("new@example.com", game.getSharedPreferences("SHKSinaWeibo", 0).getString("SHKSinaWeiboAccount", null));
		SHKOAuthActivity editScreen = open(SHKOAuthActivity.class, edit);
		// The share item's title is carried through login into the edit screen's text field.
		assertEquals("Caught a shark!", ((EditText) editScreen.findViewById(R.id.etTitle)).getText().toString());
	}

	@Test
	public void refusedLoginToastsAndHeldTokenSkipsTheLogin() throws Exception {
		SHKSinaWeiboXAuthActivity login = loginScreen(item("t", 2, null));
		logIn(login, "known@example.com", "right");
		nextStarted();
		// The token from the good login is dropped, so that the next share asks for a login again.
		OAuthConstant.getInstance().setAccessToken(null);

		login = loginScreen(item("t", 2, null));
		logIn(login, "known@example.com", "wrong");
		// A wrong password shows strLoginFailed. The test waits for it because the login runs off
		// the main thread.
		Play.until(() -> game.getString(R.string.strLoginFailed).equals(ShadowToast.getTextOfLatestToast()));

		SHKSinaWeibo.saveLastAccount("known@example.com", "right");
		SHKSinaWeibo.initialized(game);
		// With a token already held, the login click starts the edit screen immediately, so no
		// wait is needed.
		OAuthConstant.getInstance().setAccessToken(Weibo.issueAccessToken());
		logIn(login, "known@example.com", "right");
		assertEquals(SHKOAuthActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutNetworkNothingIsShared() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, sharing starts nothing, even after background work settles.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		SHKSinaWeibo.shareItem(item("t", 2, null));
		Play.settle();
		assertNull(app.peekNextStartedActivity());
	}

	@Test
	public void confirmPostsTextOrImageAndGiveUpDoesNot() throws Exception {
		// A token is obtained directly, so sharing goes straight to the edit screen.
		OAuthConstant.getInstance().setAccessToken(new Weibo().getXAuthAccessToken("poster@example.com", "pw"));
		File image = new File(game.getCacheDir(), "shot.png");
		Files.write(image.toPath(), new byte[] {1, 2, 3});
		// Statuses posted earlier are counted first, so the checks below are relative to that
		// count.
		int posted = Weibo.getStatuses().size();

		SHKSinaWeibo.shareItem(item("Text only", 0, null));
		SHKOAuthActivity edit = open(SHKOAuthActivity.class, nextStarted());
		((EditText) edit.findViewById(R.id.etTitle)).setText("Edited text");
		// Confirming finishes the edit screen, returns to the game and posts the edited text
		// rather than the original title.
		edit.findViewById(R.id.btnConfirm).performClick();
		assertTrue(edit.isFinishing());
		assertEquals(FishingJoy.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
		Play.until(() -> Weibo.getStatuses().size() == posted + 1);
		assertEquals("Edited text", Weibo.getStatuses().get(posted));

		SHKSinaWeibo.shareItem(item("With image", 3, image.getPath()));
		edit = open(SHKOAuthActivity.class, nextStarted());
		edit.findViewById(R.id.btnConfirm).performClick();
		Play.until(() -> game.getString(R.string.strShareWeiboSuccess).equals(ShadowToast.getTextOfLatestToast()));
		// For the image item, the stored status is the title followed by the image file's name in
		// brackets. Success is signalled by the strShareWeiboSuccess toast.
		assertEquals("With image [shot.png]", Weibo.getStatuses().get(posted + 1));
		app.clearNextStartedActivities();

		SHKSinaWeibo.shareItem(item("Not this", 2, null));
		edit = open(SHKOAuthActivity.class, nextStarted());
		// Giving up finishes the screen without posting. settle() gives any late post time to land
		// before the count is checked.
		edit.findViewById(R.id.btnGiveUp).performClick();
		assertTrue(edit.isFinishing());
		Play.settle();
		assertEquals(posted + 2, Weibo.getStatuses().size());
	}

	@Test
	public void failedPostToasts() throws Exception {
		// A token the server rejects makes the post fail with the strShareWeiboFailed toast.
		OAuthConstant.getInstance().setAccessToken(new AccessToken("revoked", "revoked"));
		SHKSinaWeibo.shareItem(item("t", 2, null));
		open(SHKOAuthActivity.class, nextStarted()).findViewById(R.id.btnConfirm).performClick();
		Play.until(() -> game.getString(R.string.strShareWeiboFailed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void oAuthPageCallbackGivesTheEditScreenOrGoesBack() throws Exception {
		// With xAuth off, sharing opens an authorization page in a WebView instead of the login
		// screen.
		SHKSinaWeibo.setUseXAuth(false);
		SHKSinaWeibo.shareItem(item("OAuth share", 2, null));
		Intent page = nextStarted();
		assertEquals(SHKSinaWeiboOAuthActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getDataString().endsWith("&from=xweibo"));
		SHKSinaWeiboOAuthActivity authorize = open(SHKSinaWeiboOAuthActivity.class, page);
		android.webkit.WebView web = (android.webkit.WebView) ((android.view.ViewGroup) authorize.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getDataString(), shadowOf(web).getLastLoadedUrl());

		// The callback URL is fed to the page's WebViewClient as a redirect would. The client then
		// starts the edit screen with that URL as the intent's data.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SHKSinaWeibo.callbackUriHeader + "?oauth_verifier=4711");
		Intent callback = app.getNextStartedActivity();
		assertEquals(Uri.parse(SHKSinaWeibo.callbackUriHeader + "?oauth_verifier=4711"), callback.getData());
		SHKOAuthActivity edit = open(SHKOAuthActivity.class, callback);
		assertEquals("OAuth share", ((EditText) edit.findViewById(R.id.etTitle)).getText().toString());

		OAuthConstant.getInstance().setAccessToken(null);
		// With no token and a callback carrying no verifier, the edit screen finishes at once and
		// the game is started again.
		SHKOAuthActivity refused = open(SHKOAuthActivity.class, new Intent().setData(Uri.parse(SHKSinaWeibo.callbackUriHeader)));
		assertTrue(refused.isFinishing());
		assertEquals(FishingJoy.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerSendsTheSmsToTheCarriersNumber() throws Exception {
		SHKSinaWeiboXAuthActivity login = loginScreen(item("t", 2, null));
		login.findViewById(R.id.btnSinaWeiboLoginRegister).performClick();
		// Registration passes two confirmation dialogs and then starts an SMS SENDTO intent with a
		// non-empty body. The login screen finishes.
		confirm(AlertDialog.BUTTON_POSITIVE);
		confirm(AlertDialog.BUTTON_POSITIVE);
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").length() > 0);
		assertTrue(login.isFinishing());

		TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		// Each subscriber id must lead to its own number. initialized() re-reads the id before
		// every registerViaSMS call.
		String[][] carriers = {{"460001234567890", "1069000000001"}, {"460011234567890", "1069000000002"},
				{"460031234567890", "1069000000003"}, {"310260000000000", "1069000000004"}};
		for (String[] carrier : carriers) {
			shadowOf(telephony).setSubscriberId(carrier[0]);
			SHKSinaWeibo.initialized(game);
			SHKSinaWeibo.registerViaSMS();
			assertEquals("smsto:" + carrier[1], app.getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void registerWithoutNumbersFetchesThemFirst() throws Exception {
		// With no cached numbers in memory or preferences, registration starts nothing at first.
		// It fetches the numbers, and only then starts the SMS.
		ReflectionHelpers.setStaticField(SHKSinaWeibo.class, "mRegisterSPNumber", null);
		game.getSharedPreferences("SHKSinaWeibo", 0).edit().clear().commit();
		SHKSinaWeibo.registerViaSMS();
		assertNull(app.peekNextStartedActivity());
		assertTrue(nextStarted().getDataString().startsWith("smsto:10690000000"));
	}
}
