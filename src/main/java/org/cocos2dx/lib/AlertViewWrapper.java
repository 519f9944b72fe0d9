/*
 * Shows an alert dialog requested by native code on the UI thread, and routes the user's choice
 * back through AlertViewListener. The choice is tagged with the caller's serial, so native code
 * can tell several open dialogs apart.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;

public class AlertViewWrapper 
{
	static void LogD(String msg) {
		Wrapper.LogD("AlertViewWrapper", msg);
	}
	
	static native void nativeClickedButtonAtIndex(int serial, int btnIdx);
    
    public static void showAlertView(final int serial, final String title, final String message, final String[] btnTitles)
    {
    	Handler handler = Wrapper.getUIHandler();
    	LogD("showAlertView(serial: "+ serial
    			+ ", title: " + title
    			+ ", message: " + message + ")");
		if(handler != null){
			handler.post(new Runnable() {
				@Override
				public  void run(){
		    	    AlertDialog.Builder alert = new AlertDialog.Builder(Wrapper.getActivity());
		    	    
		    	    Activity activity = Wrapper.getActivity();
		    	    if (activity != null) {
		    	    	// The app's launcher icon is used only when an activity is available.
		    	    	alert.setIcon(activity.getApplicationInfo().loadIcon(activity.getPackageManager()));
		    	    }
		    	    
		    	    alert.setTitle(title);
		    	    alert.setMessage(message);
		    	    
		    	    // Only the first three titles are used, one per button slot, and extra titles
		    	    // are ignored. With null titles the dialog gets no buttons and no cancel
		    	    // listener, so no answer is sent back.
		    	    if (btnTitles != null) {
		    	    	// index 0 is the negative button, 1 the positive, 2 the neutral
			    	    for (int i = 0; i < btnTitles.length && i <= 2; ++i) {
			    	    	AlertViewListener listener = new AlertViewListener(serial, i);
				    	    String btnTitle = btnTitles[i];
				    	    switch(i) {
				    	    case 0:
				    	        alert.setNegativeButton(btnTitle, listener);
				    	        break;
				    	    case 1:
				    	        alert.setPositiveButton(btnTitle, listener);
				    	        break;
				    	    case 2:
				    	        alert.setNeutralButton(btnTitle, listener);
				    	        break;
				    	    }
			    	    }
			    	    
			    	    // Cancelling the dialog reports index 0, the same as the negative button.
			    	    alert.setOnCancelListener(new AlertViewListener(serial, 0));
		    	    }
		    	    
		    	    alert.create().show();
				}
			});
		}
    }
}
