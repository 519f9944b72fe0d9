/*
 * Carries one dialog button's serial and index, and forwards a click or a cancel to native code as
 * nativeClickedButtonAtIndex(serial, index), posted through the GL surface view. A cancel reports
 * the index the listener was built with, which AlertViewWrapper sets to 0.
 */
package org.cocos2dx.lib;

import android.content.DialogInterface;

class AlertViewListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
	private int mSerial;
	private int mBtnIdx;
	
	public AlertViewListener(int serial, int idx) {
		mSerial	= serial;
		mBtnIdx = idx;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		AlertViewWrapper.LogD("onClick:" + mBtnIdx + " of serial:" + mSerial);
		Cocos2dxGLSurfaceView glView = Wrapper.getCocos2dxGLSurfaceView();
		if(glView != null){
			glView.post(new Runnable() {
				public  void run(){
					AlertViewWrapper.nativeClickedButtonAtIndex(mSerial, mBtnIdx);
				}
			});
		}
	}

	public void onCancel(DialogInterface dialog) {
		AlertViewWrapper.LogD("onCancel:" + mBtnIdx + " of serial:" + mSerial);
		Cocos2dxGLSurfaceView glView = Wrapper.getCocos2dxGLSurfaceView();
		if(glView != null){
			glView.post(new Runnable() {
				public  void run(){
					AlertViewWrapper.nativeClickedButtonAtIndex(mSerial, mBtnIdx);
				}
			});
		}
	}
}
