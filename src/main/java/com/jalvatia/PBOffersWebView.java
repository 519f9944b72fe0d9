/*
 * Shows an offer page in a full-screen WebView with a centred spinner, taking the URL from the
 * launching intent's extras. A display-ad URL extra is used as given (http or https only) and
 * makes the activity close once the user follows a link. Without it, the offer-wall address is
 * built from the URL_PARAMS and USER_ID extras. The inner client keeps links to the redirect host
 * inside the WebView and hands any other link to an outside app through a VIEW intent; the page
 * reloads on resume and the WebView is destroyed with the activity.
 */
package com.jalvatia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PBOffersWebView extends Activity {

    private WebView webView = null;
    private String offersURL = null;
    private Dialog dialog = null;
    @SuppressWarnings("unused")
    private String clientPackage = "";
    @SuppressWarnings("unused")
    private String urlParams = "";
    private String userID = "";
    final String JALVATIA_OFFERS = "Offers";
    private ProgressBar progressBar;
    
    // Whether to close this activity once the user has opened
    // an offer link in the browser
    private boolean skipOfferWall = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            // A display-ad URL wins over the offer-wall extras, so when both are present
            // URL_PARAMS and USER_ID are ignored.
            if(bundle.getString("DISPLAY_AD_URL") != null)
            {
                skipOfferWall = true;
                offersURL = bundle.getString("DISPLAY_AD_URL");
                // A scheme such as "market:" is logged and the activity finishes before any view
                // is built; super.onCreate is still called first because an Activity must call
                // through to it.
                if (!isWebUrl(offersURL))
                {
                    PBLog.e(JALVATIA_OFFERS, "Unsupported display ad URL.");
                    offersURL = null;
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }
            }
            else
            {
                skipOfferWall = false;
                urlParams = bundle.getString("URL_PARAMS");
                userID = bundle.getString("USER_ID");
                // The user ID is percent-encoded so an & or = inside it cannot split the query;
                // for example "a&b" becomes "a%26b".
                urlParams += "&publisher_user_id=" + Uri.encode(userID);
                PBLog.i(JALVATIA_OFFERS, "urlParams: [" + urlParams + "]");
                offersURL = "http://www.offerwall.example/click/get_offers/webpage?" + urlParams;
            }
        }
        else
        {
            PBLog.e(JALVATIA_OFFERS, "PB offers meta data initialization fail.");
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        
        // Only spaces are escaped, so "a b" becomes "a%20b"; every other character is loaded
        // exactly as given.
        offersURL = offersURL.replaceAll(" ", "%20"); 
        
        clientPackage = PBConnectCore.getClientPackage();
        PBLog.i(JALVATIA_OFFERS, "clientPackage: [" + clientPackage + "]");

        super.onCreate(savedInstanceState);
        // The title request has to come before setContentView below, or the window feature cannot
        // be applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        RelativeLayout relativeLayout = new RelativeLayout(this);

        // new webview for opening up our offer wall
        webView = new WebView(this);
        webView.setWebViewClient(new PBWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(params);

        relativeLayout.addView(webView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The spinner is added after the WebView so that it draws on top of the page.
        relativeLayout.addView(progressBar);

        setContentView(relativeLayout);
        webView.loadUrl(offersURL);
        PBLog.i(JALVATIA_OFFERS, "Opening URL = [" + offersURL + "]");
    }

    /**
     * Uri.parse gives a null scheme for a string with no scheme, and equalsIgnoreCase(null) is
     * false, so such strings are rejected, while "HTTPS:" passes.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /**
     * Matches the redirect host itself or any subdomain of it; the leading dot in the suffix test
     * stops a host that merely ends in the same letters from matching.
     */
    private static boolean isRedirectUrl(String url) {
        String host = Uri.parse(url).getHost();
        if (host == null || !isWebUrl(url)) {
            return false;
        }
        // The host is lowercased so that a mixed-case host still compares equal.
        host = host.toLowerCase();
        return host.equals("ws.adredirect.example") || host.endsWith(".ws.adredirect.example");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A return from the outside browser therefore shows the starting URL again rather than the
        // last page the user viewed.
        if ((offersURL != null) && (webView != null)) {
            // re-request the original URL when returning to this activity
            webView.loadUrl(offersURL);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null)
        {
            // Passing true also removes the cache files on disk, not only the in-memory cache.
            webView.clearCache(true);
            webView.destroyDrawingCache();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the WebView history while there is any; after that the key goes to
        // the default handling, which closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
        } else {
            return super.onKeyDown(keyCode, event);
        }
        
        return true;
    }

    /**
     * The handlers use the enclosing activity's progressBar and skipOfferWall.
     */
    private class PBWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            progressBar.setVisibility(View.VISIBLE);
            // The spinner is raised on every page start so that it stays visible above newly drawn
            // content.
            progressBar.bringToFront();
        }
        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressBar.setVisibility(View.GONE);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isRedirectUrl(url)) {
                PBLog.i(JALVATIA_OFFERS, "Open redirecting URL = [" + url + "]");
                view.loadUrl(url);
            } else {
                PBLog.i(JALVATIA_OFFERS, "Opening URL in new browser = [" + url + "]");

                // Any link off the redirect host goes to an outside app, and NEW_TASK opens it in
                // its own task.
                Intent launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(launchBrowser);
                } catch (ActivityNotFoundException e) {
                    // When no app can handle the link, it is only logged, and a display-ad
                    // activity still finishes below.
                    PBLog.e(JALVATIA_OFFERS, "No app opens URL = [" + url + "]");
                }
                PBLog.i(JALVATIA_OFFERS, "skipOfferWall: " + skipOfferWall);
                if(skipOfferWall) finish();
            }
            // Returning true stops the WebView from loading the link by itself; the redirect case
            // loads it explicitly above.
            return true;
        }
    }
}
