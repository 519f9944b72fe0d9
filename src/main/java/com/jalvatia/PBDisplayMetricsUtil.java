/*
 * Reads the screen density and screen size class once, at construction. It takes the display
 * metrics from the window manager and the configuration from the context's resources. The getters
 * return these captured values and do not refresh them.
 */
package com.jalvatia;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class PBDisplayMetricsUtil {
	private Context context;
	private DisplayMetrics metrics;
	private Configuration configuration;

	public PBDisplayMetricsUtil(Context theContext){
		context = theContext;
		metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		configuration = context.getResources().getConfiguration();
  	}
  
	public int getScreenDensity() {
		return metrics.densityDpi;
	}
	
	public int getScreenLayoutSize() {
		// Masks screenLayout so only the size bits remain, dropping other flags packed into the
		// same int.
		return configuration.screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK; 
	}
}
