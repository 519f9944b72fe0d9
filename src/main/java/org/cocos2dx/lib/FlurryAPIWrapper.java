/*
 * Forwards session and event calls to FlurryAgent only while the native switch is on, logging
 * every call either way; when the switch is off, enabled() also logs a notice.
 */
package org.cocos2dx.lib;

import android.content.Context;

import com.flurry.android.FlurryAgent;

import java.util.Hashtable;

public class FlurryAPIWrapper {
    private static void LogD(String msg) {
        Wrapper.LogD("FlurryAPIWrapper", msg);
    }
    
    public static boolean enabled() {
        boolean ret = nativeEnabled();
        if (!ret) {
            LogD("nativeEnabled return false!");
        }
        return ret;
    }
    
    public static void onStartSession(Context ctx, String apiKey) {
        LogD("onStartSession");
        if (enabled()) {
            FlurryAgent.onStartSession(ctx, apiKey);
        }
    }
    
    public static void onEndSession(Context ctx) {
        LogD("onEndSession");
        if (enabled()) {
            FlurryAgent.onEndSession(ctx);
        }
    }
    
    public static void logEvent(String eventName) {
        LogD("logEvent(" + eventName + ")");
        if (enabled()) {
            // The one-argument form passes null parameters to FlurryAgent.
            FlurryAgent.logEvent(eventName,null);
        }
    }
    
    public static void logEvent(String eventName, Hashtable parameters) {
        // parameters.toString() runs before the switch check, so a null table throws even when
        // reporting is off.
        LogD("logEvent(" + eventName + "," + parameters.toString() + ")");
        if (enabled()) {
            FlurryAgent.logEvent(eventName,parameters);
        }
    }
    
    private static native boolean nativeEnabled();
}
