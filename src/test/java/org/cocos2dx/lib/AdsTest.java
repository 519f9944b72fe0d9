/*
 * Covers ad banners. The ad config is fetched from the switching server, stored and handed to the
 * game. The game banner and the pause banner are shown and hidden in their own layouts, AdMob
 * takes over when no ad is offered, and banners hidden before their ad arrives stay hidden. The
 * engine is told through nativeAdViewWillShow and nativeAdViewWillHide. The game banner is placed
 * only once actionEnd() runs.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.time.Duration;

import org.cocos2dx.FishGame.FishingJoy;
import org.cocos2dx.FishGame.Play;
import org.cocos2dx.FishGame.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import standin.engine.Engine;
import standin.server.GameServers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private GameServers servers;
	private FishingJoy game;
	/**
	 * Layout that holds the in-game banner.
	 */
	private LinearLayout gameAdLayout;
	/**
	 * Layout that holds the pause-screen banner.
	 */
	private LinearLayout pauseAdLayout;

	@Before
	public void launch() throws Exception {
		servers = Play.servers();
		game = Play.launch();
		gameAdLayout = (LinearLayout) game.findViewById(R.id.adViewLinear);
		pauseAdLayout = (LinearLayout) game.findViewById(R.id.topLinear);
		Play.settle();
		// Cleared after startup, so that only the calls made by ad actions are asserted.
		Engine.clear();
	}

	/**
	 * Serves this app a config with the given AdMob flag, interval 60 and duration 10. It then
	 * fetches the config and waits until the game receives nativeSetAdsConfig(60,10).
	 */
	private void loadConfig(boolean adMob) throws Exception {
		servers.setAdsConfig("YOUR_JALVATIA_ID", adMob, 60, 10);
		AdsController.getServerData();
		Play.until(() -> Engine.calls().contains("nativeSetAdsConfig(60,10)"));
		Engine.clear();
	}

	/** With no ad on offer and AdMob on, shows the game banner and returns the AdMob view it placed. */
	private AdView adMobBanner() throws Exception {
		// The static view is cleared, so that this call creates a new AdMob view instead of
		// reusing one from an earlier test.
		ReflectionHelpers.setStaticField(AdMobWrapper.class, "mAdView", null);
		loadConfig(true);
		AdsController.showBannerAd(false);
		Play.until(() -> Engine.calls().contains("nativeAdViewWillShow()"));
		// The banner is placed in the game layout only here. Before this call the layout is still
		// empty.
		AdsController.actionEnd();
		shadowOf(Looper.getMainLooper()).idle();
		return (AdView) gameAdLayout.getChildAt(0);
	}

	@Test
	public void configIsStoredAndHandedToTheGame() throws Exception {
		loadConfig(true);
		GameServers.Request request = servers.requests(GameServers.SWITCHING, "/v1/").get(0);
		assertEquals("YOUR_JALVATIA_ID", request.get("appid"));
		assertEquals("1.0", request.get("ver"));
		SharedPreferences stored = game.getSharedPreferences("AdsConfig", 0);
		assertTrue(stored.getBoolean("AdMob", false));
		// The config is kept in the "AdsConfig" preferences: the AdMob flag, Impress-Interval 60
		// and Impress-Duration 10.
		assertEquals(60, stored.getInt("Impress-Interval", 0));

		// For an app id the server has no config for, the fetch makes no native call and the
		// stored values stay as they were.
		AdsController.initWithAdsID("UNKNOWN_APP", "YOUR_ADMOB_ID");
		AdsController.getServerData();
		Play.until(() -> servers.requests(GameServers.SWITCHING, "/v1/").size() == 2);
		Play.settle();
		assertTrue(Engine.calls().isEmpty());
		assertEquals(10, stored.getInt("Impress-Duration", 0));
		assertTrue(stored.getBoolean("AdMob", false));
	}

	@Test
	public void gameBannerShowsAndSlidesOut() throws Exception {
		AdsController.showBannerAd(false);
		Play.until(() -> Engine.calls().contains("nativeAdViewWillShow()"));
		GameServers.Request request = servers.requests(GameServers.AD_SERVICE, "/click/display_ad").get(0);
		assertEquals("Game", request.get("adname"));
		// The game banner asks the ad service for "Game" at size 480x40.
		assertEquals("480x40", request.get("size"));

		AdsController.actionEnd();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, gameAdLayout.getChildCount());
		WebView ad = (WebView) gameAdLayout.getChildAt(0);
		// The ad is a WebView loaded with the HTML the service returned.
		assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Game ad"));

		AdsController.hideBannerAd(false);
		// One second of looper time lets the slide-out finish. After that the view is removed and
		// the engine hears nativeAdViewWillHide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, gameAdLayout.getChildCount());
		assertTrue(Engine.calls().contains("nativeAdViewWillHide()"));
	}

	@Test
	public void pauseBannerShowsInTheTopLayout() throws Exception {
		// A placeholder view is put in the game layout. Showing the pause banner must empty that
		// layout.
		gameAdLayout.addView(new View(game));
		AdsController.showBannerAd(true);
		Play.until(() -> pauseAdLayout.getChildCount() == 1);
		assertEquals("PauseGame", servers.requests(GameServers.AD_SERVICE, "/click/display_ad").get(0).get("adname"));
		assertEquals(View.VISIBLE, pauseAdLayout.getChildAt(0).getVisibility());
		assertEquals(0, gameAdLayout.getChildCount());

		AdsController.hideBannerAd(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, pauseAdLayout.getChildCount());
	}

	@Test
	public void noAdOnOfferFallsBackToAdMobWhenConfigured() throws Exception {
		servers.withdrawDisplayAds();
		loadConfig(false);
		AdsController.showBannerAd(false);
		// With no ad on offer and AdMob off, the request is made but nothing is placed and the
		// engine gets no call.
		Play.until(() -> servers.requests(GameServers.AD_SERVICE, "/click/display_ad").size() == 1);
		Play.settle();
		AdsController.actionEnd();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Engine.calls().isEmpty());
		assertEquals(0, gameAdLayout.getChildCount());

		AdView adMob = adMobBanner();
		// A normal screen gets the standard AdMob BANNER size, carrying the configured AdMob id.
		assertSame(AdSize.BANNER, adMob.getAdSize());
		assertEquals("YOUR_ADMOB_ID", adMob.getPublisherId());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void adMobOnATabletIsALeaderboard() throws Exception {
		servers.withdrawDisplayAds();
		assertSame(AdSize.IAB_LEADERBOARD, adMobBanner().getAdSize());
	}

	@Test
	public void bannersHiddenBeforeTheirAdArrivesStayHidden() throws Exception {
		AdsController.showBannerAd(true);
		// The hide comes before the ad reply. When the reply lands, no child of the pause layout
		// may be visible.
		AdsController.hideBannerAd(true);
		Play.until(() -> servers.requests(GameServers.AD_SERVICE, "/click/display_ad").size() == 1);
		Play.settle();
		// settle() runs twice, to let the reply and any work it posts complete before the check.
		Play.settle();
		for (int i = 0; i < pauseAdLayout.getChildCount(); i++) {
			assertFalse(pauseAdLayout.getChildAt(i).getVisibility() == View.VISIBLE);
		}

		// The game banner's static view is cleared, so its show starts from nothing.
		ReflectionHelpers.setStaticField(AdsController.class, "mAdView", null);
		AdsController.showBannerAd(false);
		AdsController.hideBannerAd(false);
		Play.until(() -> servers.requests(GameServers.AD_SERVICE, "/click/display_ad").size() == 2);
		Play.settle();
		Play.settle();
		assertEquals(0, gameAdLayout.getChildCount());
		// A game banner hidden before its ad arrived is never placed, and the engine never hears
		// nativeAdViewWillShow.
		assertFalse(Engine.calls().contains("nativeAdViewWillShow()"));
	}
}
