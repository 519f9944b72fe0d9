/*
 * Main game activity: on creation it loads the layout that holds the GL surface and the ad
 * container. It then sets up, in one fixed sequence, the shared Wrapper, an optional version
 * check, billing and game-center adapters, Tapjoy, Sina Weibo sharing and ads. The identifiers in
 * the private fields are passed straight into those libraries, and nothing else here reads them.
 */
package org.cocos2dx.FishGame;

import android.os.Bundle;
import android.widget.LinearLayout;

import org.cocos2dx.ShareKit.SHKSinaWeibo;
import org.cocos2dx.lib.AdMobWrapper;
import org.cocos2dx.lib.AdsController;
import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.GameCenterWrapper;
import org.cocos2dx.lib.IAPWrapper;
import org.cocos2dx.lib.JalvaTiaWrapper;
import org.cocos2dx.lib.TapjoyWrapper;
import org.cocos2dx.lib.Wrapper;

import standin.BillingStandIn;
import standin.GameCenterStandIn;

public class FishingJoy extends FishingJoyWrapper {
	
    private final String kPublisherId = "YOUR_PUBLISHER_ID";
    
    // Tapjoy 
    private final String kTapjoyId = "YOUR_TAPJOY_APP_ID";
    private final String kTapjoyKey = "YOUR_TAPJOY_SECRET_KEY";
    
    // Sina Weibo
    private final String kSinaWeiboKey = "YOUR_SINA_WEIBO_APP_KEY";
    private final String kSinaWeiboSecret = "YOUR_SINA_WEIBO_APP_SECRET";
    
    // JalvaTia
    private final String strJalvaTiaID="YOUR_JALVATIA_ID";
    
    // AdMob
    private final String strAdMobID = "YOUR_ADMOB_ID";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before findViewById, otherwise both view lookups below return
		// null.
		setContentView(R.layout.game_demo);

		// Wrapper Initialized
		mGLView = (Cocos2dxGLSurfaceView)findViewById(R.id.game_gl_surfaceview);
		Wrapper.setOutputLogEnable(false);
		Wrapper.initialized(this, mGLView, kPublisherId);
		// The update check runs only when a network is available. mUpdateNotifier is kept in the
		// inherited field and is also registered with AutoUpdater.
		if (Wrapper.networkAvailable()) {
			mUpdateNotifier = new FishingJoyAutoUpdateNotifier();
			AutoUpdater.setNotifier(mUpdateNotifier, kPublisherId);
			AutoUpdater.checkVersion(FishingJoyAutoUpdateNotifier.getCheckVersionUrl());
		}
		
		// Billing and game center
		IAPWrapper.setIAPAdapter(new BillingStandIn(this));
		GameCenterWrapper.setAdapter(new GameCenterStandIn());
		
		// Tapjoy
		TapjoyWrapper.enableLogging(false);
		TapjoyWrapper.initialized(this, kTapjoyId, kTapjoyKey, this, this);
		
		// Sina Weibo
		System.setProperty("weibo4j.oauth.consumerKey", kSinaWeiboKey);
		System.setProperty("weibo4j.oauth.consumerSecret", kSinaWeiboSecret);
		SHKSinaWeibo.initialized(this);
		
		// AdManager
		AdsController.initWithAdsID(strJalvaTiaID, strAdMobID);
		// Both ad setups run only after AdsController has been given the two ad IDs just above,
		// and only when it reports ad support.
		if(AdsController.isSupportAds()) {
		    AdMobWrapper.initAdView((LinearLayout) findViewById(R.id.adViewLinear));
		}
		
		if(AdsController.isSupportAds()) {
		    JalvaTiaWrapper.initialized(this);
		}
	}
}
