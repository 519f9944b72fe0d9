/*
 * Returns the device serial number taken from android.os.Build.
 */
package com.jalvatia;

import android.os.Build;

public class PBHardwareUtil {
	public String getSerial() {
		return Build.SERIAL;
	}
}
