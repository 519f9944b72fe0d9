// Stand-in for the old AdMob SDK (not served by any registry): the members the game calls.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR
	}
}
