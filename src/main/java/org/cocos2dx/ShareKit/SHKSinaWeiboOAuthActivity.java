package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Weibo authorization page it is started with; when the page sends the user to the
 * callback Uri, that Uri, with its oauth_verifier, goes on to SHKOAuthActivity.
 */
public class SHKSinaWeiboOAuthActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback is taken out of the WebView; any other page loads inside it
				// because false is returned.
				if (url.startsWith(SHKSinaWeibo.callbackUriHeader)) {
					Intent intent = new Intent(SHKSinaWeiboOAuthActivity.this, SHKOAuthActivity.class);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					// Finishing keeps the authorization page off the back stack.
					finish();
					return true;
				}
				return false;
			}
		});
		setContentView(webView);
		// The starting intent must carry the page as its data; without it onCreate throws.
		webView.loadUrl(getIntent().getData().toString());
	}
}
