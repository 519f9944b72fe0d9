/*
 * Static holder for the activity that share code returns to, plus a native check of whether
 * sharing is enabled. initialized stores a non-null activity and reports whether it did;
 * getActivity returns the last one stored, or null before any.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.util.Log;

public class SHKSharer {    
    private static Activity mActivity = null;
    protected static boolean bDebug = false;
    
    private static void LogD(String msg) {
        if (bDebug) {
            Log.d("SHKSharer", msg);
        }
    }
    
    protected static boolean enabled() {
        boolean ret = nativeEnabled();
        if (!ret) {
            LogD("nativeEnabled return false!");
        }
        return ret;
    }
    
    protected static boolean initialized(Activity activity) {
        boolean bRet = false;
        if (activity != null) {
            mActivity = activity;
            bRet = true;
        }
        return bRet;
    }
    
    protected static Activity getActivity() {
        return mActivity;
    }
    
    private static native boolean nativeEnabled();
}
