/*
 * Shared constants for the library: the version string, server base URLs and request paths,
 * query-parameter names, preference keys, timing intervals, Intent extra keys and local database
 * settings. A request URL is built by plain concatenation of a base URL, a path and a parameter
 * string. PBDisplayAd shows this as PB_SERVICE_URL + PB_DISPLAY_AD_URL_PATH + params, where params
 * is a chain of "&name=value" pairs using the names defined here. Because nothing inserts
 * separators, the trailing "/" on the bases and the trailing "?" on the paths are required.
 */
package com.jalvatia;

public class PBConstants {
	// JalvaTia productivized version number
	public static final String PB_LIBRARY_VERSION_NUMBER = "1.8.6";
	/**
	 * Base for display-ad requests; its trailing slash lets a path be appended directly.
	 * PBDisplayAd also passes it as the WebView base URL for the returned HTML.
	 */
	public static final String PB_SERVICE_URL = "https://www.adservice.example/click/";

    public static final String PB_BASE_REDIRECT_DOMAIN = "ws.adredirect.example";

	/**
	 * Query-parameter names: the string value is what the server sees, so changing a value changes
	 * the request and not just the code.
	 */
	public final static String PB_PLATFORM = "platform";
	public final static String PB_APP_ID_NAME = "app_id";

	/**
	 * Preference key strings; stored data is looked up by the exact value, so editing a value
	 * loses access to anything already saved under the old one.
	 */
	public static final String PB_PREFERENCE = "pbPrefrences";
	public static final String PB_FEATURED_APP_PREFERENCE = "PBFeaturedAppPrefs";
	public static final String PREF_REFERRAL_URL = "InstallReferral";
	public static final String PREF_EMULATOR_DEVICE_ID = "emulatorDeviceId";
	public static final String PREF_PRIMARY_COLOR = "jalvatiaPrimaryColor";
	public static final String PREF_ELAPSED_TIME = "jalvatia_elapsed_time";
	/**
	 * Key for storing the last retrieved tap points value in preferences
	 */
	public static final String PREF_LAST_TAP_POINTS = "last_tap_points";
	/**
	 * This is a flag used to indicate the PB_PREFERENCE has been loaded with the values set by the library user
	 */
	public static final String PREF_CONTAINS_EXTERNAL_DATA = "containsExternalData";
	/**
	 * The minimum time between calls to Jalvatia.getTapPoints()
	 */
	public final static long THROTTLE_GET_TAP_POINTS_INTERVAL = 60000L;
	/**
	 * Key for storing the referrer debug disabled boolean in preferences
	 */
	public static final String PREF_REFERRER_DEBUG = "referrer_debug";
	/**
	 * Incremental delay time for aggregating background updates
	 */
	public final static long TIMER_INCREMENT = 1000L * 10L;
	/**
	 * Time, in milliseconds, before moving a paid app activity to the background
	 */
	public final static long PAID_APP_TIME = 900000L; //15 minutes
    
	/**
	 * Query-parameter names for device identifiers.
	 */
	public static final String PB_DEVICE_ID_NAME = "udid";
	public static final String PB_ANDROID_ID = "android_id";

	public static final String PB_APP_VERSION_NAME = "app_version";
	public static final String PB_DEVICE_TYPE_NAME = "device_type";
	/**
	 * The two possible values for the device_type parameter, telling a phone apart from a larger
	 * pad-class device.
	 */
	public static final String PB_DEVICE_PLATFORM_TYPE_PHONE = "android";
	public static final String PB_DEVICE_PLATFORM_TYPE_PAD = "android_pad";
	public static final String PB_DEVICE_OS_VERSION_NAME = "os_version";
	public static final String PB_DEVICE_SCREEN_DENSITY = "screen_density";
	public static final String PB_DEVICE_SCREEN_LAYOUT_SIZE = "screen_layout_size";
	public static final String PB_DEVICE_NAME = "device_name";
	public static final String PB_DEVICE_LANGUAGE_CODE = "language_code";
	public static final String PB_DEVICE_COUNTRY_CODE = "country_code";

	public static final String PB_MOBILE_COUNTRY_CODE = "mobile_country_code";
	public static final String PB_CARRIER_COUNTRY_CODE = "carrier_country_code";
	public static final String PB_CARRIER_NAME = "carrier_name";
	public static final String PB_CONNECT_LIBRARY_VERSION_NAME = "library_version";

	public static final String PB_ORIENTATION = "orientation";
	
	/**
	 * Multiplier used to scale currency
	 */
	public final static String PB_CURRENCY_MULTIPLIER = "display_multiplier";
	/**
	 * Current tap points (unspent)
	 */
	public final static String PB_TAP_POINTS = "tap_points";
	/*
	 * Jalvatia Server URL Paths
	 */
	public final static String PB_BASE_URL =  "http://www.adservice.example/";
	/**
	 * Each path ends with "?" so the parameter string can follow directly. Callers then join
	 * further parameters with "&", as the display-ad request does.
	 */
	public final static String PB_SHOW_OFFERS_URL_PATH = "get_offers/webpage?";
	public final static String PB_USERDATA_URL_PATH = "get_vg?";
	public final static String PB_SPEND_POINTS_URL_PATH = "purchase_vg/spend?";
	public final static String PB_VG_PURCHASE_WITH_CURRENCY_URL_PATH = "points/purchase_vg?";
	public final static String PB_AWARD_POINTS_URL_PATH = "points/award?";
	public final static String PB_VG_GET_PURCHASED_URL_PATH = "get_vg_store_items/purchased?";
	public final static String PB_VG_GET_ALL_URL_PATH = "get_vg_store_items/all?";
	public final static String PB_CONNECT_URL_PATH = "connect?";
	public final static String PB_USER_ID_URL_PATH = "set_publisher_user_id?";
	/**
	 * Name of the user ID parameter; PBDisplayAd URI-encodes the value before appending it.
	 */
	public final static String PB_USER_ID = "publisher_user_id";
	public final static String PB_MULTIPLE_CURRENCY_ID = "currency_id";
	public static final String PB_MULTIPLE_CURRENCY_SELECTOR_FLAG = "currency_selector";
	
	public final static String PB_DISPLAY_AD_URL_PATH = "display_ad?";
	/**
	 * Name of the banner size parameter; its value is one of the PBDisplayAdSize strings, for
	 * example "size=320x50" by default.
	 */
	public final static String PB_DISPLAY_AD_SIZE = "size";
	
	public final static String PB_FEATURED_APP_URL_PATH = "display_big_ad/featured?";
	
	public final static String PB_FULL_SCREEN_AD_URL_PATH = "full_screen_ad?";  
	
	public final static String PB_ADD_REGISTER_URL_PATH = "add_register?";
	
	public final static String PB_GAMESTATE_SAVE_URL_PATH = "game_state/save?";
	public final static String PB_GAMESTATE_LOAD_URL_PATH = "game_state/load?";
	
	/**
	 * Names of request parameters for the timestamp, verifier and GUID.
	 */
	public static final String PB_TIMESTAMP = "timestamp";
	public static final String PB_VERIFIER = "verifier";
	public static final String PB_GUID = "guid";

	public static final String PB_LAD = "lad";
	
    public final static String PB_AD_NAME = "adname";
    public final static String PB_REGISTER_USERINFO = "userinfo";
    public final static String PB_DISPLAY_AD_WIDTH = "width";
    /**
     * Keys for Intent extras.
     */
    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_URL_PARAMS = "URL_PARAMS";
    public static final String EXTRA_URL_BASE = "URL_BASE";
    public static final String EXTRA_DISPLAY_AD_URL = "DISPLAY_AD_URL";
    public static final String EXTRA_FEATURED_APP_FULLSCREEN_AD_URL = "FULLSCREEN_AD_URL";
    public static final String EXTRA_FULL_SCREEN_AD_TIME = "FULL_SCREEN_AD_TIME";
    public static final String EXTRA_FULL_SCREEN_AD_IMAGE = "FULL_SCREEN_AD_IMAGE";
    public static final String EXTRA_FULL_SCREEN_AD_LINK = "FULL_SCREEN_AD_LINK";
    
    // Local database settings
    public static final String DATABASE_NAME = "PBLocalDB.sql";
	/**
	 * Evaluates to 7 * 100 + 2 * 10 = 720.
	 */
	public static final int DATABASE_VERSION = 7 * 100 + 2 * 10;
}
