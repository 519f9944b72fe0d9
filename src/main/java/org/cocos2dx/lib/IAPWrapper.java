/*
 * Bridges in-app purchase calls between native code and a platform IAPAdapter. Every forwarding
 * method runs only when an adapter is set and nativeEnabled() returns true. That check runs again
 * on each call. requestProductData checks the network first. If the user is not logged in, it
 * parks the product and starts an async login, and afterLogin later sends the parked request.
 * Login, product and transaction results are posted through the adapter's GL view before they
 * reach native code.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class IAPWrapper {
	private static void LogD(String msg) {
	    Wrapper.LogD("IAPWrapper", msg);
	}
	
	/**
	 * Native code is asked on every call, not once. A false result is logged, and every public
	 * method below treats it as a switch that turns the call into a no-op.
	 */
	public static boolean enabled() {
		boolean ret = nativeEnabled();
	    if (!ret) {
	    	LogD("nativeEnabled return false!");
	    }
	    
	    return ret;
	}
	
	public interface IAPAdapter {
		Context getContext();
		GLSurfaceView getGLView();
		void networkUnReachableNotify();
		boolean networkReachable();
		
		void loginAsync();
		boolean isLogin();
		
		void requestProductData(String productIdentifier);
		void addPayment(String productIdentifier);
	}
	
	/**
	 * Stays null unless setIAPAdapter ran while enabled() was true. Until then, all forwarding
	 * methods below do nothing.
	 */
	private static IAPAdapter mAdapter = null;
	public static IAPAdapter getIAPAdapter() {
		return mAdapter;
	}
	
	public static void setIAPAdapter(IAPAdapter adapter) {
		if (enabled()) {
			mAdapter = adapter;
		}
	}
	
	public static void addPayment(String productIdentifier) {
		LogD("addPayment:" + productIdentifier);
		if (mAdapter != null && enabled()) {
			mAdapter.addPayment(productIdentifier);
		}
	}

	public static boolean networkReachable() {
		LogD("networkReachable");
		boolean ret = false;
		if (mAdapter != null && enabled()) {
			ret = mAdapter.networkReachable();
		}
	    
		return ret;
	}
	
	public static void networkUnReachableNotify() {
		LogD("networkUnReachableNotify");
		if (mAdapter != null && enabled()) {
			mAdapter.networkUnReachableNotify();
		}
	}
	
	/**
	 * Holds at most one product awaiting login. A second request made before login finishes
	 * replaces the first.
	 */
	private static String mProductWanted = null;
	public static void requestProductData(String product) {
		LogD("requestProductData");
		
		if (mAdapter != null && enabled()) {			
			// When the network is down, the request is dropped, not queued; only the notification
			// is sent.
			if (!networkReachable()) {
				networkUnReachableNotify();
			} else {
				if (!mAdapter.isLogin()) {
					mProductWanted = product;
					mAdapter.loginAsync();
				} else {
					mAdapter.requestProductData(product);
				}
			}
		}
	}
	
	public static void afterLogin() {
		LogD("AfterLogin");
		// load products
		if (mProductWanted != null && mAdapter != null && enabled()) {
			String product = mProductWanted;
			mProductWanted = null;
			mAdapter.requestProductData(product);
		}
	}
	
	public static void didLoginFailed() {
		LogD("didLoginFailed");
		if (mAdapter != null && enabled()) {
			// Result callbacks hand the native call to the GL view's post, so native code runs
			// later from the view's queue rather than inside the caller. The same pattern repeats
			// in the four methods below.
			mAdapter.getGLView().post(new Runnable() {
				@Override
				public void run() {
					nativeDidLoginFailed();
				}
			});
		}
	}
	
	public static void didLoginSuccess() {
		LogD("didLoginSuccess");
		if (mAdapter != null && enabled()) {
			mAdapter.getGLView().post(new Runnable() {
				@Override
				public void run() {
					nativeDidLoginSuccess();
				}
			});
		}
	}
	
	public static void didReceivedProducts(final String products) {
		LogD("didReceivedProducts:" + products);
		if (mAdapter != null && enabled()) {
			mAdapter.getGLView().post(new Runnable() {
				@Override
				public void run() {
					nativeDidReceivedProducts(products);
				}
			});
		}
	}
	
	public static void didFailedTransaction(final String productIdentifier) {
		LogD("didFailedTransaction:" + productIdentifier);
		if (mAdapter != null && enabled()) {
			mAdapter.getGLView().post(new Runnable() {
				@Override
				public void run() {
					nativeDidFailedTransaction(productIdentifier);
				}
			});
		}
	}
	
	public static void didCompleteTransaction(final String productIdentifier) {
		LogD("didCompleteTransaction:" + productIdentifier);
		if (mAdapter != null && enabled()) {
			mAdapter.getGLView().post(new Runnable() {
				@Override
				public void run() {
					nativeDidCompleteTransaction(productIdentifier);
				}
			});
		}
	}
	
	private static native boolean nativeEnabled();
	private static native void nativeDidLoginFailed();
	private static native void nativeDidLoginSuccess();
	private static native void nativeDidReceivedProducts(String products);
	private static native void nativeDidFailedTransaction(String productIdentifier);
	private static native void nativeDidCompleteTransaction(String productIdentifier);
}
