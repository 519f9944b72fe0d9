// Stand-in for the billing service, which can't be had: the game's IAPAdapter. It answers unpaid;
// only a test's own call to setPaid makes a payment go through.
package standin;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;

import org.cocos2dx.FishGame.FishingJoyWrapper;
import org.cocos2dx.lib.IAPWrapper;
import org.cocos2dx.lib.Wrapper;

public class BillingStandIn implements IAPWrapper.IAPAdapter {
	private static boolean paid = false;

	private final Activity activity;
	private boolean login = false;

	public BillingStandIn(Activity activity) {
		this.activity = activity;
	}

	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public Context getContext() {
		return activity;
	}

	public GLSurfaceView getGLView() {
		return Wrapper.getCocos2dxGLSurfaceView();
	}

	public void networkUnReachableNotify() {
		FishingJoyWrapper.networkUnAvailableNotify();
	}

	public boolean networkReachable() {
		return Wrapper.networkAvailable();
	}

	public void loginAsync() {
		login = true;
		IAPWrapper.didLoginSuccess();
		IAPWrapper.afterLogin();
	}

	public boolean isLogin() {
		return login;
	}

	public void requestProductData(String productIdentifier) {
		IAPWrapper.didReceivedProducts(productIdentifier);
	}

	public void addPayment(String productIdentifier) {
		if (paid) {
			IAPWrapper.didCompleteTransaction(productIdentifier);
		} else {
			IAPWrapper.didFailedTransaction(productIdentifier);
		}
	}
}
