package org.cocos2dx.lib;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.jalvatia.PBConnect;
import com.jalvatia.PBDisplayAdNotifier;
import com.jalvatia.PBDisplayAdSize;
import com.jalvatia.PBLog;
import com.jalvatia.PBNotifier;
import com.jalvatia.PBSpendPointsNotifier;

/**
 * One shared instance serves as the listener for display ads, spend results and point updates
 * passed to the JalvaTia SDK.
 */
public class JalvaTiaWrapper implements PBDisplayAdNotifier , PBSpendPointsNotifier , PBNotifier{
	
	private final static String GAME_ADNAME = "Game";
	private final static String PAUSE_ADNAME = "PauseGame";
	
	
	static private String mStrPunchAppID = "";
	static private JalvaTiaWrapper mJalvaTia = null;
	static private String mRedirectURL = null;
	
	/**
	 * 获取自定义广告点击的跳转链接
	 * @return 跳转链接
	 */
	public static String getRedirectURL() {
		return mRedirectURL;
	}
	
	private static void LOGD(String msg) {
		Wrapper.LogD("JalvaTiaWrapper", msg);
	}
	
	/**
	 * 初始化PunchBox SDK
	 * @param adapter JalvaTiaAdapter
	 */
	public static void initialized(JalvaTiaAdapter adapter) {
		
		// The adapter is stored before the SDK connect call so it is available to any code that
		// reads it during initialisation.
		mAdapter = adapter;
		
		/*
		 * 获取PunchBoxAppID
		 */
		mStrPunchAppID = AdsController.getJalvaTiaAppID();
		
		mJalvaTia = new JalvaTiaWrapper();
		
		PBLog.enableLogging(Wrapper.getOutputLogEnable());
		
		PBConnect.requestPBConnect(Wrapper.getActivity(),mStrPunchAppID, "YOUR_JALVATIA_SECRET_KEY");
	}
	/**
	 * 调用接口可以获得PunchPoint数量，更新游戏内Point数量的显示
	 */
	public static void getTapPoints() {
		// Relies on initialized having run; before that mJalvaTia is null and the SDK instance may
		// not exist.
		PBConnect.getPBConnectInstance().getTapPoints(mJalvaTia);
	}
	
	
	/**
	 * 一旦有Point变化通知信息，则会被调用
	 * @param currencyName 货币名称
	 * @param pointTotal 真实Point的数量
	 */
	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
		// Forwards the point total to native code on whatever thread the SDK calls back on.
		nativeGetTapPoints(currencyName, pointTotal);
	}
	
	/**
	 * 获取Point失败时被调用
	 * @param error 错误信息
	 */
	@Override
	public void getUpdatePointsFailed(String error) {

	}
	
	/**
	 * 消费PunchPoint
	 * @param pointsSpent 消费的额度(整数)
	 */
	public static void spendTapPoints(int pointsSpent) {
		PBConnect.getPBConnectInstance().spendTapPoints(pointsSpent, mJalvaTia);
	}
	
	/**
	 * 当用户消费PunchPoint，服务器返回消费是否有效
	 * @param currencyName 货币名称
	 * @param pointTotal 用户餘额
	 */
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal) {
	}

	
	/**
	 * 当用户消费PunchPoint，服务器返回消费是否有效
	 * @param error 错误信息
	 */
	@Override
	public void getSpendPointsResponseFailed(String error) {
		
	}
	
	private native static void nativeEarnTapPoints(int points);
	private native static void nativeGetTapPoints(String currencyName,int pointTotal);
	
	
	/**
	 * 自定义广告的成功回调接口
	 * @param adView 获取到的自定义广告
	 */
	@Override
	public void getDisplayAdResponse(View adView) {
		LOGD("getDisplayAdResponse succeed!");
		AdsController.setAdView(adView, true);
	}

	/**
	 * 自定义广告的失败回调接口
	 * @param error 错误信息
	 */
	@Override
	public void getDisplayAdResponseFailed(String error) {
		LOGD("getDisplayAdResponse failed!");
		// Only the error string "-1" clears the ad view; other failures leave the current view in
		// place.
		if(error.equals("-1")) {
			AdsController.setAdView(null, true);
		}
	}
	
	private static final int MSG_FEATURE_UI_UPDATE = 0x1;
	private static final int MSG_FEATURE_UI_HIDE = 0x2;
	/**
	 * 获取自定义广告内容
	 * @param bPaused true:请求PauseGame类型的广告,false:请求Game类型的广告
	 */
	public static void getAdView(final boolean bPaused) {
		
		// The ad request is posted to the UI handler; if no handler exists yet the request is
		// silently skipped.
		Handler handler = Wrapper.getUIHandler();
		if (handler != null)
		{
			handler.post(new Runnable() {
				@Override
				public void run() {
					/*
					 * 按屏幕宽度设置广告需要显示的大小
					 */
					int width = DisplayWrapper.getWidth(); 
					
					// Width below 900 uses 480x40, above 1100 uses 728x90, and 900 to 1100
					// inclusive uses 320x50; for example width 1000 gives 320x50.
					if(width < 900) {
						PBConnect.getPBConnectInstance().setBannerAdSize(PBDisplayAdSize.PB_AD_BANNERSIZE_480X40);
					} else {
						
						if(width > 1100) {
							PBConnect.getPBConnectInstance().setBannerAdSize(PBDisplayAdSize.PB_AD_BANNERSIZE_728X90);
						} else {
							PBConnect.getPBConnectInstance().setBannerAdSize(PBDisplayAdSize.PB_AD_BANNERSIZE_320X50);
						}
						
					}
					
					String strAdName = GAME_ADNAME;
					if(bPaused){
						strAdName = PAUSE_ADNAME;
					}
					
					PBConnect.getPBConnectInstance().getDisplayAd(Wrapper.getActivity(), strAdName, mJalvaTia);
				}
			});
		}
	}
	
	private static JalvaTiaAdapter mAdapter = null;
	public static JalvaTiaAdapter getJalvaTiaAdapter() {
		return mAdapter;
	}
	
	/**
	 * 接口 获取自定义广告font-bg view
	 */
	public interface JalvaTiaAdapter {
		public LinearLayout requestLinearLayoutForGameAd();
		public LinearLayout requestLinearLayoutForPauseAd();
	}
	
}
