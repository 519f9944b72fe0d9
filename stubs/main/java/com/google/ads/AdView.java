// Stand-in for the old AdMob SDK's banner (not served by any registry): the members the game
// calls. Its ad is a plain placeholder of the banner's size, which loads at once.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	private final AdSize adSize;
	private final String publisherId;
	private AdListener adListener = null;

	public AdView(Activity activity, AdSize adSize, String publisherId) {
		super(activity);
		this.adSize = adSize;
		this.publisherId = publisherId;
		setBackgroundColor(Color.rgb(0x2e, 0x7d, 0x32));
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
		setText("Ad");
	}

	public AdSize getAdSize() {
		return adSize;
	}

	public String getPublisherId() {
		return publisherId;
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		// Always reports success and never fetches, unlike the real SDK, which can fail.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onReceiveAd(AdView.this);
				}
			}
		});
	}

	public void stopLoading() {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
	}
}
