/*
 * Banner size labels that PBDisplayAd sends as the size parameter and maps to pixel dimensions.
 */
package com.jalvatia;

public class PBDisplayAdSize {
	public static String PB_AD_BANNERSIZE_320X50 = "320x50";
	public static String PB_AD_BANNERSIZE_480X32 = "480x32";
	public static String PB_AD_BANNERSIZE_480X40 = "480x40";
	public static String PB_AD_BANNERSIZE_728X90 = "728x90";
}
