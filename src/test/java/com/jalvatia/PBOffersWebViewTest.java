/*
 * Tests PBOffersWebView in two modes: the offer wall opened from PBConnect's intent, and a display
 * ad opened with a DISPLAY_AD_URL extra. On the wall, redirect-host links load inside the view,
 * other links start an activity while the screen stays open, and back steps through history. In an
 * ad, following a link finishes the screen. A javascript: URL, or no URL at all, finishes the
 * screen as soon as it opens.
 */
package com.jalvatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.cocos2dx.FishGame.Play;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PBOffersWebViewTest {

	@Before
	public void launch() throws Exception {
		Play.servers();
		Play.launch();
		Play.settle();
	}

	private static PBOffersWebView open(Intent intent) {
		// setup() runs the activity through create, start and resume, so the WebView has loaded
		// its first URL.
		return Robolectric.buildActivity(PBOffersWebView.class, intent).setup().get();
	}

	private static WebView webView(PBOffersWebView screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// Relies on the WebView being the first child of the first child of the content view.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	@Test
	public void offerWallLoadsAndKeepsRedirectLinksInside() {
		PBConnect.getPBConnectInstance().showOffers();
		Intent offers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		PBOffersWebView screen = open(offers);
		ShadowWebView web = shadowOf(webView(screen));
		assertTrue(web.getLastLoadedUrl().startsWith("http://www.offerwall.example/click/get_offers/webpage?"));
		// The publisher user id is the last parameter of the wall URL.
		assertTrue(web.getLastLoadedUrl().endsWith("&publisher_user_id=" + PBConnect.getPBConnectInstance().getUserID()));

		web.getWebViewClient().shouldOverrideUrlLoading(webView(screen), "http://ws.adredirect.example/offer/1");
		assertEquals("http://ws.adredirect.example/offer/1", web.getLastLoadedUrl());
		// A redirect-host link is loaded in place, so no activity is started.
		assertNull(shadowOf(screen).getNextStartedActivity());

		web.getWebViewClient().shouldOverrideUrlLoading(webView(screen), "http://market.example/app");
		assertEquals("http://market.example/app", shadowOf(screen).getNextStartedActivity().getDataString());
		// Other links open elsewhere, but the wall stays open.
		assertFalse(screen.isFinishing());

		web.setCanGoBack(true);
		// With history available, back is consumed and calls goBack exactly once.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, web.getGoBackInvocations());
	}

	@Test
	public void displayAdOpensItsLinkAndCloses() {
		PBOffersWebView screen = open(new Intent().putExtra("DISPLAY_AD_URL", "https://www.adservice.example/ad/7"));
		ShadowWebView web = shadowOf(webView(screen));
		assertEquals("https://www.adservice.example/ad/7", web.getLastLoadedUrl());
		web.getWebViewClient().shouldOverrideUrlLoading(webView(screen), "http://market.example/app");
		// In ad mode, following a link closes the screen.
		assertTrue(screen.isFinishing());

		assertTrue(open(new Intent().putExtra("DISPLAY_AD_URL", "javascript:alert(1)")).isFinishing());
		// A javascript: URL, or no URL at all, makes the screen finish at once.
		assertTrue(open(new Intent()).isFinishing());
	}
}
