/*
 * Decides which banner ad is shown, and when, in either the game layout or the pause layout, and
 * tells native code when the banner appears or disappears. getServerData fetches a remote config
 * on a background thread, and serverData stores it in shared preferences, hands the impression
 * interval and duration to native code, and sets whether AdMob is the fallback. showBannerAd
 * records a waiting state and asks JalvaTiaWrapper for a view. setAdView receives the result and
 * falls back to AdMob, attaches a pause ad at once, or leaves a game ad for actionEnd to slide in.
 * All state is static, and view changes are posted to the UI handler.
 */
package org.cocos2dx.lib;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class AdsController implements Animation.AnimationListener{
	private native static boolean nativeIsSupportAds();
	private native static void nativeSetAdsConfig(int nInterval, int nDuration);
	private native static void nativeAdViewWillShow();
	private native static void nativeAdViewWillHide();
	
	private final static String SERVER_URL = 
		"http://switching.atm.jalvatia.org/v1/?";
	private final static String KEY_OTHERSDK = "other-sdks";
	private final static String KEY_JALVATIA = "JalvaTia";
	private final static String ADMOB_KEY = "AdMob";
	private final static String INTERVAL_KEY = "Impress-Interval";
	private final static String DURATION_KEY = "Impress-Duration";
	private final static String ADSConfig = "AdsConfig";
	
	/**
	 * Values of mCurADStatus. A WAIT_ state means a view was requested but is not yet attached,
	 * and an _IS_SHOWING state means it sits in a layout.
	 */
	private static final int NOAD_SHOWN = 0;
    private static final int WAIT_GAMEAD_SHOWN = 1;
    private static final int WAIT_PAUSEAD_SHOWN = 2;
    private static final int GAMEAD_IS_SHOWING = 3;
    private static final int PAUSEAD_IS_SHOWING = 4;
	
	private static String mReqURL = null;
	private static String strJalvaTiaID = "";
	private static String strAdMobID = "";
	/**
	 * Set from the server or the stored preferences, and decides whether AdMob is asked when
	 * JalvaTiaWrapper supplies no view.
	 */
	private static boolean mAdMobConfig = false;
	/**
	 * Single instance used only as the listener of the hide animation, so that onAnimationEnd can
	 * finish hiding.
	 */
	private static AdsController mAniListener = null;
	private static int mCurADStatus = NOAD_SHOWN;
	/**
	 * Visibility wishes set by the show and hide calls. A view that arrives after its slot was
	 * hidden is dropped, or added with visibility GONE.
	 */
	private static boolean mIsGameAdVisable = true;
	private static boolean mIsPauseAdVisable = true;
	private static View mAdView = null;
	
	/**
	 * Must run before getServerData and AdMobWrapper.initAdView, because both read these IDs.
	 */
	public static void initWithAdsID(String PBID, String ADMobID) {
		strJalvaTiaID = PBID;
		strAdMobID = ADMobID;
		mAniListener = new AdsController();
	}
	
	public static void getServerData() {
		String pakName = Wrapper.getActivity().getApplication()
														.getPackageName();
		String verName = null;
		// If the package is not found, verName stays null and string concatenation puts the text
		// "null" into the query.
		try {
			verName = Wrapper.getActivity().getPackageManager()
					.getPackageInfo(pakName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

		}

		mReqURL = SERVER_URL + "appid=" + getJalvaTiaAppID() + "&ver=" + verName;
		// Network work runs off the calling thread. When the response is missing or cannot be
		// parsed, the previously stored config is left unchanged and only a log line is written.
		new Thread(new Runnable(){
			public void run() {
				String response = connectToURL(mReqURL);
				boolean returnValue = serverData(response);
				if(!returnValue) {
					getServerDataFailed();
				}
	        }
		}).start();
	}
	
	/**
	 * Returns only the first line of the body, and null when the body is empty. On IOException it
	 * returns the last value assigned: the empty string, or the HTTP status message if that call
	 * was reached.
	 */
	public static String connectToURL(String requestURL) {
		String httpResponse = "";
		try {  
            URL url=new URL(requestURL);  
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();  
            // Connect timeout is 15 s and read timeout is 30 s.
            connection.setConnectTimeout(15000);  
            connection.setReadTimeout(30000);  
            httpResponse = connection.getResponseMessage();
            connection.connect();  
            BufferedReader rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));  
            httpResponse = rd.readLine();
        }
        catch(IOException e) {  
        	
        }
		return httpResponse;
	}
	
	public static String getAdMobPublisherID() {
		return strAdMobID;
	}
	
	public static String getJalvaTiaAppID() {
		return strJalvaTiaID;
	}
	
	/**
	 * Returns false for null or empty data and for any parse error, and in those cases native code
	 * is not told anything. Preferences are written only after all three values parse. For
	 * example, an AdMob value of 1 enables the fallback, while 0 or 2 disables it.
	 */
	public static boolean serverData(String data) {
		boolean bRet = false;
		if (data != null && data.length() > 0) {
			SharedPreferences settings = Wrapper.getActivity()
					.getSharedPreferences(ADSConfig, 0);
			
			// Loaded before parsing, so a failed parse leaves mAdMobConfig at its stored value;
			// the stored defaults are interval 75 and duration 15.
			mAdMobConfig = settings.getBoolean(ADMOB_KEY, false);
			int nInterval = settings.getInt(INTERVAL_KEY, 75);
			int nDuration = settings.getInt(DURATION_KEY, 15);
			
			try {
				JSONObject info = new JSONObject(data);
				JSONObject AdMobCfg = info.getJSONObject(KEY_OTHERSDK);
				JSONObject PBCfg = info.getJSONObject(KEY_JALVATIA);
				mAdMobConfig = AdMobCfg.getInt(ADMOB_KEY) == 1;
				nInterval = PBCfg.getInt(INTERVAL_KEY);
				nDuration = PBCfg.getInt(DURATION_KEY);
				
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(ADMOB_KEY, mAdMobConfig);
				editor.putInt(INTERVAL_KEY, nInterval);
				editor.putInt(DURATION_KEY, nDuration);
				editor.commit(); 
			}
			catch(Exception e) {
				e.printStackTrace();
				return bRet;
			}
			AdsController.nativeSetAdsConfig(nInterval, nDuration);
			bRet = true;
		}
		return bRet;
	}
	
	public static void getServerDataFailed() {
		Wrapper.LogD("AdsController", "getServerData failed, the stored ads config stays: " + mReqURL);
	}
	
	public static boolean isSupportAds() {
		return nativeIsSupportAds();
	}
	
	/**
	 * Records which slot is waiting and marks it visible. The view itself comes back later through
	 * setAdView.
	 */
	public static void showBannerAd(boolean isPause) {
		if (isPause) {
			mCurADStatus = WAIT_PAUSEAD_SHOWN;
			mIsPauseAdVisable = true;
		}
		else {
			mCurADStatus = WAIT_GAMEAD_SHOWN;
			mIsGameAdVisable = true;
		}
		JalvaTiaWrapper.getAdView(isPause);
	}
	
	/**
	 * A pause ad is removed at once. A game ad with no view yet is only marked hidden, so
	 * setAdView drops it when it arrives. Otherwise the view slides up by its own height over 500
	 * ms, and onAnimationEnd removes it.
	 */
	public static void hideBannerAd(boolean isPause) {
		if (isPause) {
			forceHideBannerAd(isPause);
		}
		else if (mAdView == null) {
			mIsGameAdVisable = false;
		}
		else {
			Handler handler = Wrapper.getUIHandler();
			if(handler != null){
				handler.post(new Runnable() {
					public  void run(){
						Animation myAniHide = new TranslateAnimation(0, 0, 0, -mAdView.getHeight());
						myAniHide.setDuration(500);
						myAniHide.setAnimationListener(mAniListener);
						mAdView.startAnimation(myAniHide);
					}
				});
			}
		}
	}
	
	/**
	 * The visibility flag changes at once on the calling thread, while the layout is cleared and
	 * the status reset to NOAD_SHOWN later on the UI thread. When there is no handler, nothing
	 * changes.
	 */
	public static void forceHideBannerAd(boolean isPause) {
		final boolean bPause = isPause;
		Handler handler = Wrapper.getUIHandler();
		if(handler != null){
			if (bPause) {
				mIsPauseAdVisable = false;
			}
			else {
				mIsGameAdVisable = false;
			}
			
			handler.post(new Runnable() {
				public  void run(){
					LinearLayout adLayout = null;
					if (bPause) {
						adLayout = JalvaTiaWrapper.getJalvaTiaAdapter().requestLinearLayoutForPauseAd();
					}
					else {
						adLayout = JalvaTiaWrapper.getJalvaTiaAdapter().requestLinearLayoutForGameAd();
					}
					
					adLayout.removeAllViews();
					mCurADStatus = NOAD_SHOWN;
				}
			});
		}
	}
	
	/**
	 * A slot hidden while waiting resets to NOAD_SHOWN and ignores the view. A null view reported
	 * with isJalvaTia true falls back to AdMob when that is enabled. AdMobWrapper reports with
	 * isJalvaTia false, so its failure ends the chain instead of requesting again. A real view is
	 * stored. For a waiting game ad, native code is told and the view is left for actionEnd to
	 * attach; in any other state except a showing game ad, it goes to the pause layout at once.
	 */
	public static void setAdView(View adView, boolean isJalvaTia) {
		if ((WAIT_GAMEAD_SHOWN == mCurADStatus && !mIsGameAdVisable) || 
				(WAIT_PAUSEAD_SHOWN == mCurADStatus && !mIsPauseAdVisable)) {
			mCurADStatus = NOAD_SHOWN;
		}
		else if (adView == null) {
			if (isJalvaTia && mAdMobConfig) {
				AdMobWrapper.getAdView();
			}
			else {
				mCurADStatus = NOAD_SHOWN;
			}
		}
		else {
			mAdView = adView;
			if (WAIT_GAMEAD_SHOWN == mCurADStatus) {
				adViewWillShow();
			}
			else if (GAMEAD_IS_SHOWING != mCurADStatus) {
				Handler handler = Wrapper.getUIHandler();
				if(handler != null){
					// Both layouts are emptied first, so the shared view has no parent left when
					// it is added.
					handler.post(new Runnable() {
						public  void run(){
							LinearLayout adLayout = JalvaTiaWrapper.getJalvaTiaAdapter()
																	.requestLinearLayoutForPauseAd();
							adLayout.removeAllViews();
							
							LinearLayout gameAdLayout = JalvaTiaWrapper.getJalvaTiaAdapter()
																	.requestLinearLayoutForGameAd();
							gameAdLayout.removeAllViews();
							
							adLayout.addView(mAdView);
							mCurADStatus = PAUSEAD_IS_SHOWING;
							if (mIsPauseAdVisable) {
								mAdView.setVisibility(View.VISIBLE);
							}
							else {
								mAdView.setVisibility(View.GONE);
							}
						}
					});
				}
			}
		}
	}
	/**
	 * Acts only while a game ad is waiting. It attaches the view stored by setAdView to the game
	 * layout and slides it in from the right by its own width over 500 ms.
	 */
	public static void actionEnd() {
		if (WAIT_GAMEAD_SHOWN == mCurADStatus) {
			Handler handler = Wrapper.getUIHandler();
			if(handler != null){
				handler.post(new Runnable() {
					public  void run(){
						LinearLayout adLayout = JalvaTiaWrapper.getJalvaTiaAdapter()
																.requestLinearLayoutForGameAd();
						adLayout.removeAllViews();
						
						LinearLayout pauseAdLayout = JalvaTiaWrapper.getJalvaTiaAdapter()
																.requestLinearLayoutForPauseAd();
						pauseAdLayout.removeAllViews();
						
						adLayout.addView(mAdView);
						
						Animation myAniShow = new TranslateAnimation(mAdView.getWidth(), 0, 0, 0);
						myAniShow.setDuration(500);
						mAdView.startAnimation(myAniShow);
						if (mIsGameAdVisable) {
							mAdView.setVisibility(View.VISIBLE);
						}
						else {
							mAdView.setVisibility(View.GONE);
						}
						mCurADStatus = GAMEAD_IS_SHOWING;
					}
				});
			}
		}
	}
	
	/**
	 * The native call is deferred by posting it through the GL surface view, and is skipped when
	 * that view is null.
	 */
	public static void adViewWillShow() {
		final Cocos2dxGLSurfaceView glView = Wrapper.getCocos2dxGLSurfaceView();
		if(glView != null){
			glView.post(new Runnable() {
				public  void run(){
					nativeAdViewWillShow();
				}
			});
		}
	}
	
	public static void adViewWillHide() {
		final Cocos2dxGLSurfaceView glView = Wrapper.getCocos2dxGLSurfaceView();
		if(glView != null){
			glView.post(new Runnable() {
				public  void run(){
					nativeAdViewWillHide();
				}
			});
		}
	}

	/**
	 * Ends the slide-up started by hideBannerAd: it removes the game ad and tells native code that
	 * the ad is hidden.
	 */
	public void onAnimationEnd(Animation animation) {
		forceHideBannerAd(false);
		adViewWillHide();
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
}
