/*
 * Callback for a display-ad request: the finished WebView, or an error message.
 */
package com.jalvatia;

import android.view.View;

public interface PBDisplayAdNotifier {
	public void getDisplayAdResponse(View webView);
	public void getDisplayAdResponseFailed(String error);
}
