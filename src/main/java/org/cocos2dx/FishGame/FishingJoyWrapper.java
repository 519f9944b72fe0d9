/*
 * Main Android activity for the game, built on Cocos2dxActivity: a static block loads the native
 * libraries, and the lifecycle callbacks are forwarded to the GL view and to Flurry sessions.
 * Static entry points reach the running activity through Wrapper.getActivity() or Wrapper's UI
 * handler. They exit the game, show or hide the loading overlay, toast a network error, and
 * schedule or cancel alarm broadcasts to AlarmReceiver. Tapjoy point callbacks are queued on the
 * GL view and handed to TapjoyWrapper, and ad callers get layouts by view id. mGLView starts null
 * and must be assigned before pause, resume or point callbacks arrive.
 */
package org.cocos2dx.FishGame;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.DataStat;
import org.cocos2dx.lib.FlurryAPIWrapper;
import org.cocos2dx.lib.JalvaTiaWrapper;
import org.cocos2dx.lib.TapjoyWrapper;
import org.cocos2dx.lib.Wrapper;

/**
 * The three interfaces make this activity the receiver for Tapjoy point updates and for ad layout
 * requests.
 */
public class FishingJoyWrapper extends Cocos2dxActivity implements
		TapjoyNotifier, TapjoyEarnedPointsNotifier, JalvaTiaWrapper.JalvaTiaAdapter {

	/**
	 * Tags every log line with this class name through Wrapper.LogD.
	 */
	private static void LogD(String msg) {
		Wrapper.LogD("FishingJoyWrapper", msg);
	}

	/**
	 * Name of the private preferences file that holds the mobile-data warning flag.
	 */
	private static final String WARNING_PERFERENCES = "WaringPerfer";
	private static final String keyNetWaring = "netWarning"; // set to false
																// to stop
																// showing the
																// warning
	public static final int NETWORK_TYPE_NONE = 0;
	/**
	 * Codes returned by getCurrentNetType: 0 when nothing is connected or the lookup throws, 1 for
	 * Wi-Fi and 2 for mobile.
	 */
	public static final int NETWORK_TYPE_WIFI = 1;
	public static final int NETWOKR_TYPE_MOBILE = 2;

	protected Cocos2dxGLSurfaceView mGLView = null;
	protected FishingJoyAutoUpdateNotifier mUpdateNotifier = null;
	/**
	 * Static, so it gates the Flurry calls in onStart and onStop for every instance.
	 */
	protected static boolean mEnableFlurry = true;
	private static String mFlurryKey = "YOUR_FLURRY_API_KEY";
	protected static String mFlurryPadKey = "YOUR_FLURRY_PAD_API_KEY";

	/**
	 * Only affects sessions started after the call, because onStart reads the key each time.
	 */
	protected static void setFlurryKey(String key) {
		mFlurryKey = key;
	}

	/**
	 * Holds the value last passed to setInitalBackgroundMusicVolume; starts at 1.0f.
	 */
	protected static float mInitBackgroundVolume = 1.0f;

	static {
		// The libraries load in this order when the class is initialised, before either native
		// method can be called; a library that fails to load makes class initialisation fail.
		System.loadLibrary("cocos2d");
		System.loadLibrary("cocosdenshion");
		System.loadLibrary("game_logic");
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String packageName = getApplication().getPackageName();

		super.setPackageName(packageName);

		// Stops the screen dimming while this activity's window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	protected void onPause() {
		LogD("onPause");
		super.onPause();
		this.mGLView.onPause();
	}

	@Override
	protected void onResume() {
		LogD("onResume");
		super.onResume();
		this.mGLView.onResume();
	}

	@Override
	public void onStart() {
		LogD("onStart");
		super.onStart();
		if (mEnableFlurry) {
			// Sessions are opened in onStart and closed in onStop, so they cover the time the
			// activity is visible.
			FlurryAPIWrapper.onStartSession(this, mFlurryKey);
		}
	}

	@Override
	public void onStop() {
		LogD("onStop");
		super.onStop();
		if (mEnableFlurry) {
			FlurryAPIWrapper.onEndSession(this);
		}
	}

	@Override
	protected void onTerminteProcess() {
		// Records session data, then, if an activity is registered, cancels any update download,
		// finishes it and resets Wrapper with null references so later static calls find no
		// activity.
		DataStat.statSessionData();
		if (Wrapper.getActivity() != null) {

			FishingJoyAutoUpdateNotifier.cancelDownload();

			Wrapper.getActivity().finish();

			Wrapper.initialized(null, null, "");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogD("onKeyDown: " + keyCode + ", "
				+ (event != null ? event.getCharacters() : ""));
		// The search key is consumed by returning true; every other key goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		LogD("onKeyUp: " + keyCode + ", "
				+ (event != null ? event.getCharacters() : "null"));
		return super.onKeyUp(keyCode, event);
	}

	public static void networkUnAvailableNotify() {
		LogD("networkUnAvailableNotify");
		// With no GL view registered, the notice is dropped; View.post runs the toast on the UI
		// thread.
		if (Wrapper.getCocos2dxGLSurfaceView() != null) {
			Wrapper.getCocos2dxGLSurfaceView().post(new Runnable() {

				public void run() {
					Toast.makeText(Wrapper.getActivity(),
							R.string.strNetworkUnReachable, Toast.LENGTH_SHORT)
							.show();
				}

			});
		}
	}

	protected static native void nativeSetBackgroundMusicVolume(float volume);

	private static native void nativeExitGame();

	public static void doExitGame() {
		LogD("doExitGame");
		nativeExitGame();
	}

	/**
	 * Subclasses can override this to ask before exiting; by default it exits at once.
	 */
	protected void onQueryExitGame() {
		LogD("onQueryExitGame");
		doExitGame();
	}

	public static void queryExitGame() {
		LogD("queryExitGame");
		if (Wrapper.getActivity() != null) {
			// The cast requires the registered activity to be this class or a subclass.
			FishingJoyWrapper thisWrapper = (FishingJoyWrapper) (Wrapper
					.getActivity());
			thisWrapper.onQueryExitGame();
		}
	}

	// Warns once about mobile data use unless the user ticked "don't show again"
	protected void showNetWaring(int layoutID, int checkBoxID) {
		final SharedPreferences preference = Wrapper.getActivity()
				.getSharedPreferences(WARNING_PERFERENCES, Context.MODE_PRIVATE);
		if (preference != null) {
			// Defaults to true, so the warning keeps appearing until the user opts out.
			boolean shouldShow = preference.getBoolean(keyNetWaring, true);
			boolean needShow;
			if (!shouldShow) {
				needShow = false;
			} else if (getCurrentNetType() == NETWOKR_TYPE_MOBILE) {
				needShow = true;
			} else {
				needShow = false;
			}
			if (needShow) {
				View checkBoxView = View.inflate(this, layoutID, null);
				final CheckBox noMoreBox = (CheckBox) checkBoxView
						.findViewById(checkBoxID);
				AlertDialog.Builder alert = new AlertDialog.Builder(this);
				alert.setIcon(android.R.drawable.ic_dialog_info);
				alert.setTitle("\u7cfb\u7edf\u63d0\u793a");
				alert.setView(checkBoxView);
				alert.setPositiveButton(R.string.strAlertDialogConfirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The opt-out is saved only when the user confirms with the box
								// ticked; the exit button saves nothing.
								if (noMoreBox.isChecked()) {
									SharedPreferences.Editor editor = preference
											.edit();
									editor.putBoolean(keyNetWaring, false);
									editor.commit();
								}
							}
						});
				alert.setNegativeButton("\u9000\u51fa",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (Wrapper.getActivity() != null) {
									Wrapper.getActivity().finish();
								}
								// After finishing the activity, the whole process is killed, so
								// the native side gets no further calls.
								android.os.Process.killProcess(android.os.Process
										.myPid());
							}
						});
				alert.create().show();
			}
		}
	}

	/**
	 * Wi-Fi is checked first, so with both networks connected the result is 1; any exception
	 * leaves the result at 0.
	 */
	public int getCurrentNetType() {

		int retType = NETWORK_TYPE_NONE;

		try {

			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo wifiNetwork = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (wifiNetwork != null
					&& wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
				retType = NETWORK_TYPE_WIFI;
			}

			else if (mobileNetwork != null
					&& mobileNetwork.getState() == NetworkInfo.State.CONNECTED) {
				retType = NETWOKR_TYPE_MOBILE;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return retType;

	}

	public static void setInitalBackgroundMusicVolume(float vol) {
		LogD("setInitalBackgroundMusicVolume:" + vol);
		mInitBackgroundVolume = vol;
	}

	/**
	 * Posted to the UI handler because it touches views; if no handler is registered, nothing is
	 * shown.
	 */
	public static void showLoadingAnimation() {
		LogD("show loading animation");
		Handler mainHandler = Wrapper.getUIHandler();
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {

					LinearLayout loadingLayout = (LinearLayout) (Wrapper
							.getActivity().findViewById(R.id.LoadingLayout));
					loadingLayout.setVisibility(View.VISIBLE);

					// 实例化图片播放资源
					ImageView fish = (ImageView) (Wrapper.getActivity()
							.findViewById(R.id.Fish));
					// The cast below works only because this resource yields an AnimationDrawable;
					// the frame animation and the rotation then run together.
					fish.setImageResource(R.anim.fishanimation);
					// 得到AnimationDrawable
					AnimationDrawable fishAnimation = (AnimationDrawable) fish
							.getDrawable();
					// 开始动画
					fishAnimation.start();

					// 定义ImageView旋转animation动画
					Animation rotateAnimation = AnimationUtils.loadAnimation(
							Wrapper.getActivity(), R.anim.rotateanimation);
					// 以ImageView开始旋转
					fish.startAnimation(rotateAnimation);
				}
			});

		}
	}

	/**
	 * Posted to the UI handler like the show call; clears the rotation on the fish view before
	 * hiding the whole layout.
	 */
	public static void hideLoadingAnimation() {
		LogD("hide loading animation");
		Handler mainHandler = Wrapper.getUIHandler();
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				public void run() {

					// 实例化图片播放资源
					ImageView fish = (ImageView) (Wrapper.getActivity()
							.findViewById(R.id.Fish));
					fish.clearAnimation();

					LinearLayout loadingLayout = (LinearLayout) (Wrapper
							.getActivity().findViewById(R.id.LoadingLayout));
					loadingLayout.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Rebuilds the same component, action and request code 0 that pushNotification uses, so each
	 * PendingIntent matches a scheduled one and cancel removes that alarm; the two differ only by
	 * action, so both must be cancelled.
	 */
	public static void cancelNotification() {
		LogD("cancelNotification");
		Intent onlyStartIntent = new Intent(Wrapper.getActivity(), AlarmReceiver.class);
		onlyStartIntent.setAction("onlystart");
		PendingIntent onlyStartSender = PendingIntent.getBroadcast(Wrapper.getActivity(), 0,
				onlyStartIntent, 0);
		AlarmManager onlyStartAlarm = (AlarmManager) Wrapper.getActivity().getSystemService(
				Service.ALARM_SERVICE);
		onlyStartAlarm.cancel(onlyStartSender);
		Intent startAndHintIntent = new Intent(Wrapper.getActivity(), AlarmReceiver.class);
		startAndHintIntent.setAction("startandhint");
		PendingIntent startAndHintSender = PendingIntent.getBroadcast(Wrapper.getActivity(), 0,
				startAndHintIntent, 0);
		AlarmManager startAndHintAlarm = (AlarmManager) Wrapper.getActivity().getSystemService(
				Service.ALARM_SERVICE);
		startAndHintAlarm.cancel(startAndHintSender);
	}

	/**
	 * bMoneyEnough picks the broadcast action, and nDelay is in seconds from now: 3600 fires one
	 * hour later. The 1000L keeps the product in long, because an int would overflow past about
	 * 2,147,483 seconds. Setting an alarm again with a matching PendingIntent replaces the earlier
	 * one of that action.
	 */
	public static void pushNotification(boolean bMoneyEnough, int nDelay) {
		LogD("pushNotification: " + bMoneyEnough + " delay: " + nDelay);
		if (Wrapper.getActivity() != null) {
			if (bMoneyEnough) {
				// 实例化闹钟的激活类，准备启动程序,选择当闹钟时间到后启动那个类
				Intent intent = new Intent(Wrapper.getActivity(),
						AlarmReceiver.class);
				intent.setAction("onlystart");// 标记取消闹钟时使用
				// 实例化闹钟的pendingintent，传入闹钟不能直接启动Activity,这里实例化的是广播
				// 得到PendingIntent对象，表示一种处于等待的动作，用来触发Intent对象所指定的动作
				// 2.参数requestCode 匹配intentsender的发送者和接受者，一般都是相同的，设置0就可以了
				// 4.参数flags 就设置0 就可以了
				PendingIntent sender = PendingIntent.getBroadcast(Wrapper.getActivity(), 0,
						intent, 0);
				// 实例化闹钟的管理器， 调用系统闹钟服务需要传入参数
				AlarmManager alarm = (AlarmManager) Wrapper.getActivity().getSystemService(
						Service.ALARM_SERVICE);
				// 使用闹钟的管理器的set方法设置一次性提醒
				// 1.提醒的类型，RTC_WAKEUP，表示系统可以唤醒系统，
				// 2.触发的时间,从1970年1月1号开始算起到现在的毫秒数
				// 3.时间到了之后具体去做是需要一个服务还是广播，我们传入一个PendingIntent对象
				alarm.set(AlarmManager.RTC_WAKEUP, System
						.currentTimeMillis() + (nDelay * 1000L), sender);
			} else {
				// Same scheduling as above, but the other action lets the receiver tell the two
				// cases apart and lets cancelNotification remove it separately.
				Intent intent = new Intent(Wrapper.getActivity(),
						AlarmReceiver.class);
				intent.setAction("startandhint");
				PendingIntent sender = PendingIntent.getBroadcast(Wrapper.getActivity(), 0,
						intent, 0);
				AlarmManager alarm = (AlarmManager) Wrapper.getActivity().getSystemService(
						Service.ALARM_SERVICE);
				alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
						+ (nDelay * 1000L), sender);
			}
		}
	}

	@Override
	public void getUpdatePoints(final String currencyName,
			final int pointTotal) {
		LogD("getUpdatePoints: " + currencyName + " pointTotal: " + pointTotal);
		// The parameters are final so the Runnable can capture them; TapjoyWrapper is called from
		// the view's queue, not from the notifier's thread.
		mGLView.post(new Runnable() {
			public void run() {
				TapjoyWrapper.getUpdatePoints(currencyName, pointTotal);
			}
		});
	}

	@Override
	public void getUpdatePointsFailed(String error) {
		// A failed point query is only logged; nothing is passed on to TapjoyWrapper.
		Log.e("FishGame", "getUpdatePointsFailed:" + error);
	}

	@Override
	public void earnedTapPoints(final int amount) {
		LogD("earnedTapPoints: " + amount);
		mGLView.post(new Runnable() {
			public void run() {
				TapjoyWrapper.earnedTapPoints(amount);
			}
		});
	}

	@Override
	public LinearLayout requestLinearLayoutForPauseAd() {
		// findViewById returns null if the current content view has no such id, so ad callers must
		// handle null.
		return (LinearLayout) findViewById(R.id.topLinear);
	}

	@Override
	public LinearLayout requestLinearLayoutForGameAd() {
		return (LinearLayout) findViewById(R.id.adViewLinear);
	}
}
