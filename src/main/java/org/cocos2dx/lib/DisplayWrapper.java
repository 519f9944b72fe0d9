/*
 * Lazily reads the activity's display metrics into static fields, treating 0 as not yet computed,
 * so the first getter call fills all three values; the tablet check is delegated to native code.
 */
package org.cocos2dx.lib;

import android.util.DisplayMetrics;

public class DisplayWrapper {
    private static float panelSizeInInch = 0;
    private static int width = 0;
    private static int height = 0;
    
    public static boolean isTablet() {
        return nativeIsTablet();
    }
    
    private static void init() {
        DisplayMetrics dm = new DisplayMetrics();
        Wrapper.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;
        // Pixels over dpi give inches: 1080 by 1920 at 480 dpi is 2.25 by 4, a diagonal of about
        // 4.59.
        float logicWidthInch = ((float)width) / dm.densityDpi;
        float logicHeightInch = ((float)height) / dm.densityDpi;
        panelSizeInInch = (float)Math.sqrt(logicWidthInch * logicWidthInch + logicHeightInch * logicHeightInch);
    }
    
    public static float getPanelSizeInInch() {
        if (0 == panelSizeInInch) {
            init();
        }
        return panelSizeInInch;
    }
    
    public static int getWidth() {
        if (width == 0) {
            init();
        }
        return width;
    }
    
    public static int getHeight() {
        if (height == 0) {
            init();
        }
        return height;
    }
    private static native boolean nativeIsTablet();
}
