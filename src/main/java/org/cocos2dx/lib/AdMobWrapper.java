/*
 * Loads AdMob banner ads on the UI thread and reports each result to AdsController.setAdView: a
 * received ad hands over the shared AdView, and a failure hands over null. initAdView must run
 * first, because it fills in the publisher ID and the listener instance that getAdView uses when
 * it first builds the view.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.widget.LinearLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdMobWrapper implements AdListener {
	
	private static AdView mAdView = null;
	private static AdMobWrapper mWrapper = null;
	private static String ADMOB_PUBLISHER_ID="";
	public static void initAdView(LinearLayout adLayout) {
		ADMOB_PUBLISHER_ID = AdsController.getAdMobPublisherID();
		mWrapper = new AdMobWrapper();
	}

	public void onDismissScreen(Ad ad) {
		
	}

	public void onLeaveApplication(Ad ad) {
		
	}

	public void onPresentScreen(Ad ad) {
		
	}

	public static void getAdView() {
		Handler handler = Wrapper.getUIHandler();
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					// The view is built once and then reused, so later calls only stop any load in
					// progress and request a fresh ad. Tablets get the leaderboard size and other
					// devices get the standard banner.
					if (mAdView == null) {
						if (DisplayWrapper.isTablet()) {
							mAdView = new AdView(Wrapper.getActivity(), AdSize.IAB_LEADERBOARD, ADMOB_PUBLISHER_ID);
						}
						else {
							mAdView = new AdView(Wrapper.getActivity(), AdSize.BANNER, ADMOB_PUBLISHER_ID);
						}
						
						mAdView.setAdListener(mWrapper);
					} 
					mAdView.stopLoading();
					AdRequest request = new AdRequest();
					mAdView.loadAd(request);
				}
			});
		}
	}

	public void onReceiveAd(Ad ad) {
		AdsController.setAdView(mAdView, false);
	}

	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		AdsController.setAdView(null, false);
	}
	
}
