/*
 * Collects device, app and locale details once, keeps them in static fields, and builds from them
 * the URL query strings and SHA-256 verifiers that the rest of the library sends to an ad network.
 * requestPBConnect stores the app ID and secret key first, then constructs the core, whose
 * constructor runs init() to fill the device fields and then posts a connect beacon on a
 * background thread. Most helpers are static and read the same shared fields, so they return
 * meaningful values only after a core has been constructed. The instance side also sends
 * pay-per-action calls, and it can count app run time with a Timer that is persisted in
 * SharedPreferences to trigger a paid-app action.
 */
package com.jalvatia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class PBConnectCore {
	public static final String JALVATIA_CONNECT = "PBConnect";

	/**
	 * Application context captured by the constructor; every SharedPreferences helper and
	 * getOrientation dereference it, so they need a core to have been built first.
	 */
	private static Context context = null;
	/**
	 * Singleton handed out by getInstance; set by requestPBConnect and cleared by release.
	 */
	private static PBConnectCore jalvatiaConnectCore = null;
	private static PBURLConnection jalvatiaURLConnection = null;

	private PBReferralTracker jalvatiaReferralTracker;
	private static String androidID = "";
	private static String deviceID = "";
	private static String deviceModel = "";
	private static String deviceType = "";
	private static String deviceOSVersion = "";
	private static String deviceCountryCode = "";
	private static String deviceLanguage = "";
	private static String appID = "";
	private static String appVersion = "";
	private static String libraryVersion = "";
	private static String deviceScreenDensity = "";
	private static String deviceScreenLayoutSize = "";
	private static String userID = "";
	/**
	 * Empty until init sets it to "0"; the connect, VG and sign strings read this field, while
	 * getLad always emits "lad=0" regardless.
	 */
	private static String lad = "";
	private static String timestamp = "";

	private static String carrierName = "";
	private static String carrierCountryCode = "";
	private static String mobileCountryCode = "";

	/**
	 * Kept only in memory and mixed into the hashes built by getVerifier and
	 * getAwardPointsVerifier.
	 */
	private static String secretKey = "";
	private static String clientPackage = "";
	private String actionURLParams = "";

	/**
	 * Accumulated paid-app run time in milliseconds, loaded from and saved back to the
	 * "jalvatia_elapsed_time" preference.
	 */
	private long elapsed_time = 0;
	private Timer timer = null;

	/**
	 * Stored install referral query, appended as-is (not re-encoded) to the setUserID request when
	 * non-empty.
	 */
	private static String referralURL = "";
	private static float currencyMultiplier = 1.0f;

	/**
	 * Static, so the action ID set through one instance is the one any running PaidAppTimerTask
	 * later reports.
	 */
	private static String paidAppActionID = null;

	private Activity activity;

	/**
	 * Order matters: the context must be stored before init() reads preferences and system
	 * services, and init() must finish before the beacon thread reads the device fields.
	 */
	public PBConnectCore(Activity aActivity) {

		context = aActivity.getApplicationContext();

		activity = aActivity;

		// A new connection object replaces the static one on every construction, so threads
		// started later use the latest one.
		jalvatiaURLConnection = new PBURLConnection();

		// Load initialization parameters from Manifest
		init();

		// Send PB Connect BEACON - start
		PBLog.i(JALVATIA_CONNECT, "URL parameters: " + getConnectURLParams());

		// The network call runs off the calling thread; the outcome is only logged, and nothing
		// reports back to the caller.
		new Thread(new Runnable() {
			public void run() {
				PBLog.i(JALVATIA_CONNECT, "starting connect call...");
				String urlParams = getConnectURLParams();
				String result = jalvatiaURLConnection.connectToURL(
						"https://www.adnetwork.example/click/connect?", urlParams);
				if (result != null) {
					// Success means the body is exactly "ok\n"; a null result (no response) skips
					// the check entirely.
					if (handleConnectResponse(result)) {
						PBLog.i(JALVATIA_CONNECT,
								"Successfully connected to jalvatia site.");
					}
				}
			}
		}).start();
	}

	/**
	 * Returns null until requestPBConnect has run, and again after release.
	 */
	public static PBConnectCore getInstance() {
		return jalvatiaConnectCore;
	}

	/**
	 * Stores the app credentials and creates the core instance, which sends
	 * the connect call.
	 * 
	 * @param aActivity
	 *            the activity where the call to request PB Connect is being
	 *            made
	 * @param publisherID
	 *            the ID of this application
	 * @param secretStr
	 *            the secret key used for verifiers
	 */
	public static void requestPBConnect(Activity aActivity,
			String publisherID, String secretStr) {

		// Both values are assigned before construction so init()'s log and the beacon's app_id
		// already carry them.
		appID = publisherID;
		secretKey = secretStr;
		jalvatiaConnectCore = new PBConnectCore(aActivity);
	}

	/**
	 * Method returns the URL encoded string required to get featured Cross
	 * Promo banner ads served to the app
	 * 
	 * @return the URL encoded string representing the request URL parameters
	 */
	public static String getFeaturedURLParams() {

		// Joins the fragment helpers with "&" and no trailing separator; unlike
		// getFullScreenADParams it includes publisher_user_id and omits orientation.
		String urlParams = "";
		urlParams += getCountry();
		urlParams += "&";
		urlParams += getLanguage();
		urlParams += "&";
		urlParams += getLad();
		urlParams += "&";
		urlParams += getAppVersion();
		urlParams += "&";
		urlParams += getPublisherUserId();
		urlParams += "&";
		urlParams += getOsVersion();
		urlParams += "&";
		urlParams += getDeviceType();
		urlParams += "&";
		urlParams += getAppId();
		urlParams += "&";
		urlParams += getLibraryVersion();
		urlParams += "&";
		urlParams += getUdid();
		urlParams += "&";
		urlParams += getDeviceName();

		return urlParams;
	}

	/**
	 * Method returns the URL encoded string required to get the full screen ad
	 * to be served to the app
	 * 
	 * @return the URL encoded string representing the request URL parameters
	 */
	public static String getFullScreenADParams() {

		// Same fields as the featured string minus publisher_user_id, plus orientation taken from
		// the current configuration at call time.
		String urlParams = "";
		urlParams += getCountry();
		urlParams += "&";
		urlParams += getLanguage();
		urlParams += "&";
		urlParams += getLad();
		urlParams += "&";
		urlParams += getAppVersion();
		urlParams += "&";
		urlParams += getOsVersion();
		urlParams += "&";
		urlParams += getDeviceType();
		urlParams += "&";
		urlParams += getAppId();
		urlParams += "&";
		urlParams += getLibraryVersion();
		urlParams += "&";
		urlParams += getUdid();
		urlParams += "&";
		urlParams += getDeviceName();
		urlParams += "&";
		urlParams += getOrientation();

		return urlParams;
	}

	/**
	 * Returns the generic URL parameters followed by a trailing "&".
	 * 
	 * @return the URL encoded string representing the request URL parameters
	 */
	public static String getURLParams() {

		// The trailing "&" lets a caller append further parameters directly.
		return getGenericURLParams() + "&";
	}

	/**
	 * Returns the generic URL parameters.
	 * 
	 * @return the URL encoded string representing the request URL parameters
	 */
	public static String getGenericURLParams() {

		String urlParams = "";
		// Includes app_id and publisher_user_id, so the result is the full generic device string.
		urlParams += getParamsWithoutAppID();
		return urlParams;
	}

	/**
	 * 给出参数 返回UTF8编码的国家参数
	 */
	private static String getCountry() {
		String country = Uri.encode(deviceCountryCode);
		return "country_code=" + country;
	}

	private static String getLanguage() {
		String language = Uri.encode(deviceLanguage);
		return "language_code=" + language;
	}

	private static String getLad() {
		// Always the literal 0, independent of the lad field.
		return "lad=0";
	}

	private static String getAppVersion() {
		return "app_version=" + Uri.encode(appVersion);
	}

	private static String getOsVersion() {
		String osVersion = Uri.encode(deviceOSVersion);
		return "os_version=" + osVersion;
	}

	private static String getDeviceType() {
		return "device_type=" + Uri.encode(deviceType);
	}

	private static String getAppId() {
		String id = Uri.encode(appID);
		return "app_id=" + id;
	}

	private static String getLibraryVersion() {
		return "library_version=" + Uri.encode(libraryVersion);
	}

	private static String getUdid() {
		String udid = Uri.encode(deviceID);
		return "udid=" + udid;
	}

	private static String getDeviceName() {
		String name = Uri.encode(deviceModel);
		return "device_name=" + name;
	}

	private static String getOrientation() {
		String ori = "vertical";
		// Only landscape maps to "horizontal"; portrait and any other or undefined orientation
		// leave the default "vertical".
		Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			ori = "horizontal";
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

		} else {

		}
		return "orientation=" + ori;
	}

	private static String getPublisherUserId() {
		return "publisher_user_id=" + Uri.encode(getUserID());
	}

	/**
	 * Covers the leading fields of the connect string (country, language, lad); getEndURL covers
	 * the remaining ones from app_version to device_name.
	 */
	public static String getStartURL() {

		String urlParams = "";
		urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";
		urlParams += "lad=0";
		return urlParams;
	}

	public static String getEndURL() {

		String urlParams = "";
		urlParams += "app_version=" + Uri.encode(appVersion) + "&";
		urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		urlParams += "device_type=" + Uri.encode(deviceType) + "&";
		urlParams += "app_id=" + Uri.encode(appID) + "&";
		urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";
		urlParams += "udid=" + Uri.encode(deviceID) + "&";
		urlParams += "device_name=" + Uri.encode(deviceModel);

		return urlParams;
	}

	/**
	 * This method returns params used for PB connect and PB call params
	 */
	private static String getParamsWithoutAppID() {

		String urlParams = "";
		// Each value is Uri-encoded, so a locale country such as "US" passes unchanged while
		// spaces in a model name become %20.
		urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";
		urlParams += "lad=0&";
		urlParams += "app_version=" + Uri.encode(appVersion) + "&";
		urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		urlParams += "device_type=" + Uri.encode(deviceType) + "&";
		urlParams += "app_id=" + Uri.encode(appID) + "&";
		urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";
		urlParams += "udid=" + Uri.encode(deviceID) + "&";
		urlParams += "device_name=" + Uri.encode(deviceModel) + "&";
		urlParams += "publisher_user_id=" + Uri.encode(getUserID());

		return urlParams;
	}

	/**
	 * Builds the string to be signed from the device parameters, the
	 * timestamp, the id and the points
	 */
	public static String getSignStr(long timestamp, String id, int points) {

		// Values are concatenated with no separators; for timestamp 100, id "x" and points 5 the
		// string ends in "100x5".
		return Uri.encode(deviceCountryCode) + Uri.encode(deviceLanguage)
				+ Uri.encode(lad) + Uri.encode(appVersion)
				+ Uri.encode(deviceOSVersion) + Uri.encode(deviceType)
				+ Uri.encode(appID) + Uri.encode(libraryVersion)
				+ Uri.encode(deviceID) + Uri.encode(deviceModel)
				+ timestamp + id + points;
	}

	/**
	 * Device parameters including the given timestamp
	 */
	public static String getVGURLParams(long timestamp) {
		String urlParams = "";
		urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";
		urlParams += "lad=" + Uri.encode(lad) + "&";
		// The timestamp is inserted between lad and app_version, otherwise the fields match
		// getConnectURLParams.
		urlParams += "timestamp=" + timestamp + "&";
		urlParams += "app_version=" + Uri.encode(appVersion) + "&";
		urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		urlParams += "device_type=" + Uri.encode(deviceType) + "&";
		urlParams += "app_id=" + Uri.encode(appID) + "&";
		urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";
		urlParams += "udid=" + Uri.encode(deviceID) + "&";
		urlParams += "device_name=" + Uri.encode(deviceModel);

		return urlParams;
	}

	public static String getConnectURLParams() {
		// Carries no publisher_user_id; setUserID appends that separately.
		String urlParams = "";
		urlParams += "country_code=" + Uri.encode(deviceCountryCode) + "&";
		urlParams += "language_code=" + Uri.encode(deviceLanguage) + "&";
		urlParams += "lad=" + Uri.encode(lad) + "&";
		urlParams += "app_version=" + Uri.encode(appVersion) + "&";
		urlParams += "os_version=" + Uri.encode(deviceOSVersion) + "&";
		urlParams += "device_type=" + Uri.encode(deviceType) + "&";
		urlParams += "app_id=" + Uri.encode(appID) + "&";
		urlParams += "library_version=" + Uri.encode(libraryVersion) + "&";
		urlParams += "udid=" + Uri.encode(deviceID) + "&";
		urlParams += "device_name=" + Uri.encode(deviceModel);

		return urlParams;
	}

	/* -------------------- PRIVATE METHODS -------------------- */

	/*
	 * Gathers all the params needed for the initial call to the PB Server
	 */
	private void init() {

		// Retrieve the app info from the manifest
		PackageManager manager = context.getPackageManager();
		try {
			// Read here but used only in the log output below.
			androidID = Settings.Secure.getString(context
					.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			PackageInfo packageInfo = manager.getPackageInfo(
					context.getPackageName(), 0);

			// versionName may be null if the manifest sets none, in which case Uri.encode receives
			// null when params are built.
			appVersion = packageInfo.versionName;
			lad = "0";

			// Metrics come from the activity's window, which is why the constructor needs an
			// Activity and not just a Context.
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

			// screens with a diagonal of 6 inches or more count as pads
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;
			int densityDpi = dm.densityDpi;
			// Pixels divided by the density bucket give approximate inches; e.g. 1080x1920 at 480
			// dpi gives 2.25 and 4.0, a diagonal of about 4.59, so "android".
			float xdpi = screenWidth / (float) densityDpi;
			float ydpi = screenHeight / (float) densityDpi;
			float screenInches = (float) Math.sqrt(xdpi * xdpi + ydpi * ydpi);
			// A 1600x2560 screen at 320 dpi gives 5 and 8, a diagonal of about 9.43, so it is
			// reported as "android_pad".
			if (screenInches >= 6) {
				deviceType = "android_pad";
			} else {
				deviceType = "android";
			}

			deviceModel = Build.MODEL;

			deviceOSVersion = Build.VERSION.RELEASE;
			deviceCountryCode = Locale.getDefault().getCountry();
			deviceLanguage = Locale.getDefault().getLanguage();
			libraryVersion = "1.8.6";

			// All persisted library state shares this preference file name; other methods open the
			// same file.
			SharedPreferences settings = context.getSharedPreferences(
					"pbPrefrences", Context.MODE_PRIVATE);

			boolean needEmulatorDId = false;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					try {
						// A failure here only nulls deviceID, so the carrier fields below are
						// still read.
						deviceID = telephonyManager.getDeviceId();
					} catch (Exception e) {
						PBLog.e("PBConnect", "Error getting deviceID. e: " + e.toString());
						deviceID = null;
					}
					carrierName = telephonyManager.getNetworkOperatorName();
					carrierCountryCode = telephonyManager.getNetworkCountryIso();
					mobileCountryCode = telephonyManager.getNetworkOperator();
				}

				PBLog.i("PBConnect", "deviceID: " + deviceID);

				// Null, empty, and the listed constant values all fall through to the serial and
				// then the generated-ID fallbacks.
				if (deviceID == null) {
					PBLog.e("PBConnect", "Device id is null.");
					needEmulatorDId = true;
				} else if (deviceID.length() == 0
						|| deviceID.equals("000000000000000")
						|| deviceID.equals("0")) {
					PBLog.e("PBConnect", "Device id is empty or an emulator.");
					needEmulatorDId = true;
				} else {
					// Lower-casing keeps the same device reported with one spelling in every
					// request and verifier.
					deviceID = deviceID.toLowerCase();
				}

				PBLog.i("PBConnect", "ANDROID SDK VERSION: " + Build.VERSION.SDK);

				// The serial lookup is tried only on API level GINGERBREAD or newer; older devices
				// go straight to the generated ID.
				if (needEmulatorDId
						&& (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.GINGERBREAD)) {

					PBLog.i("PBConnect",
							"TRYING TO GET SERIAL OF 2.3+ DEVICE...");

					PBHardwareUtil hu = new PBHardwareUtil();
					String serialNumber = hu.getSerial();

					PBLog.i("PBConnect", "====================");
					PBLog.i("PBConnect", "SERIAL: deviceID: ["
							+ serialNumber + "]");
					PBLog.i("PBConnect", "====================");

					// "unknown" is also rejected here, in addition to the values checked for the
					// telephony ID.
					if (serialNumber == null) {
						PBLog.e("PBConnect", "SERIAL: Device id is null.");
						needEmulatorDId = true;
					} else if (serialNumber.length() == 0
							|| serialNumber.equals("000000000000000")
							|| serialNumber.equals("0")
							|| serialNumber.equals("unknown")) {
						PBLog.e("PBConnect",
								"SERIAL: Device id is empty or an emulator.");
						needEmulatorDId = true;
					} else {
						deviceID = serialNumber.toLowerCase();
						needEmulatorDId = false;
					}
				}

				// A previously stored ID is reused so the same install keeps one device ID across
				// launches.
				if (needEmulatorDId) {
					// Generate an emulatorID
					StringBuffer buff = new StringBuffer();
					buff.append("EMULATOR");
					String emulatorId = settings
							.getString("emulatorDeviceId", null);
					if (emulatorId == null || emulatorId.equals("")) {
						String constantChars = "1234567890abcdefghijklmnopqrstuvw";

						for (int i = 0; i < 32; i++) {
							double randomDouble = Math.random() * 100;
							int randomInt = (int) randomDouble;
							// Math.random()*100 truncates to 0..99 and mod 30 gives 0..29, so only
							// the first 30 characters of the pool are picked.
							int newRandomInt = randomInt % 30;
							buff.append(constantChars.charAt(newRandomInt));
						}
						// The "EMULATOR" prefix is lower-cased too, giving "emulator" followed by
						// 32 random characters.
						deviceID = buff.toString().toLowerCase();

						SharedPreferences.Editor editor = settings.edit();
						editor.putString("emulatorDeviceId", deviceID);
						editor.commit();
					} else {
						// Also picks up an ID saved by setDebugDeviceID under the same key.
						deviceID = emulatorId;
					}
				}
			} catch (Exception e) {
				PBLog.e("PBConnect", "Error getting deviceID. e: " + e.toString());

				// Any unexpected error in the whole ID chain leaves deviceID null, which then
				// flows into userID and every parameter string.
				deviceID = null;
			}

			// default the user id to the device id
			if (userID.length() == 0) {
				// A user ID set before init keeps priority; otherwise it defaults to the device
				// ID.
				userID = deviceID;
			}

			try {
				// Failures here only log; density and layout stay empty strings and init
				// continues.
				if (Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE) {
					// get screen density
					PBDisplayMetricsUtil displayMetricsUtil = new PBDisplayMetricsUtil(
							context);
					deviceScreenDensity = ""
							+ displayMetricsUtil.getScreenDensity();
					deviceScreenLayoutSize = ""
							+ displayMetricsUtil.getScreenLayoutSize();
				}
			} catch (Exception e) {
				PBLog.e("PBConnect",
						"Error getting screen density/dimensions/layout: "
								+ e.toString());
			}

			// Overwrites referralURL only when a non-empty value was saved, so an earlier
			// in-memory value survives otherwise.
			String tempReferralURL = settings.getString("InstallReferral", null);
			if (tempReferralURL != null && !tempReferralURL.equals("")) {
				referralURL = tempReferralURL;
			}

			// Any exception before this point jumps to the outer catch, leaving this and later
			// fields at their previous values.
			clientPackage = context.getPackageName();

			PBLog.i("PBConnect", "Metadata successfully loaded");
			PBLog.i("PBConnect", "APP_ID = [" + appID + "]");
			PBLog.i("PBConnect", "ANDROID_ID: [" + androidID + "]");
			PBLog.i("PBConnect", "CLIENT_PACKAGE = [" + clientPackage + "]");
			PBLog.i("PBConnect", "deviceID: [" + deviceID + "]");
			PBLog.i("PBConnect", "deviceName: [" + deviceModel + "]");
			PBLog.i("PBConnect", "deviceType: [" + deviceType + "]");
			PBLog.i("PBConnect", "libraryVersion: [" + libraryVersion + "]");
			PBLog.i("PBConnect", "deviceOSVersion: [" + deviceOSVersion + "]");
			PBLog.i("PBConnect", "COUNTRY_CODE: [" + deviceCountryCode + "]");
			PBLog.i("PBConnect", "LANGUAGE_CODE: [" + deviceLanguage + "]");
			PBLog.i("PBConnect", "density: [" + deviceScreenDensity + "]");
			PBLog.i("PBConnect", "screen_layout: [" + deviceScreenLayoutSize
					+ "]");
			PBLog.i("PBConnect", "carrier_name: [" + carrierName + "]");
			PBLog.i("PBConnect", "carrier_country_code: [" + carrierCountryCode
					+ "]");
			PBLog.i("PBConnect", "mobile_country_code: [" + mobileCountryCode
					+ "]");
			PBLog.i("PBConnect", "referralURL: [" + referralURL + "]");

		} catch (Exception e) {
			// The parameters could not be gathered - log the exception
			PBLog.e("PBConnect", "Error initializing PB parameters.");
			PBLog.e("PBConnect", e.toString());
		}
	}

	/**
	 * parse the response: "ok\n"
	 * 
	 * @param response
	 *            Response string returned by PB server
	 * @return Boolean indicating if response was a success
	 */
	private static boolean handleConnectResponse(String response) {

		// Exact match, so "ok" without the newline or with extra whitespace counts as failure.
		return response.equals("ok\n");
	}

	/**
	 * Handle the response from PB pay-per-action, Return a boolean indicating if
	 * the completed call was successful.
	 * 
	 * @param response
	 *            Response string returned by PB server.
	 * @return boolean indicating if response was a success.
	 */
	private boolean handlePayPerActionResponse(String response) {
		// A body that cannot be parsed yields null and is reported as failure without a log line.
		Document document = PBUtil.buildDocument(response);

		if (document != null) {

			String success = PBUtil.getNodeTrimValue(document
					.getElementsByTagName("Success"));
			// The trimmed Success value must equal lowercase "true"; a missing node or any other
			// text is failure.
			if (success != null && success.equals("true")) {
				PBLog.i("PBConnect",
						"Successfully sent completed Pay-Per-Action to PB server.");
				return true;
			} else {
				PBLog.e("PBConnect", "Completed Pay-Per-Action call failed.");
				return false;
			}
		} else {
			return false;
		}
	}

	/* -------------------- PUBLIC GETTERS -------------------- */
	/**
	 * Method to release the core instance
	 */
	public void release() {
		// Stops any paid-app counting; the time already saved in preferences is kept for the next
		// enablePaidAppWithActionID.
		if (timer != null) {
			timer.cancel();
		}
		// After this the static connection is null, so requestPBConnect must run again before any
		// method that starts a network call.
		jalvatiaConnectCore = null;
		jalvatiaURLConnection = null;

		PBLog.i("PBConnect", "Releasing core static instance.");
	}

	public static String getAppID() {
		return appID;
	}

	public static String getDeviceID() {
		return deviceID;
	}

	public static String getUserID() {
		return userID;
	}

	public static String getCarrierName() {
		return carrierName;
	}

	public static String getClientPackage() {
		return clientPackage;
	}

	public static Context getContext() {
		return context;
	}

	// SHA-256 of app id, device id, timestamp and secret key
	public static String getVerifier(long timestamp) {
		String verifier = "";

		try {
			// Hashes "appID:deviceID:timestamp:secretKey"; on error the empty string is returned,
			// not null.
			verifier = PBUtil.SHA256(appID + ":" + deviceID + ":" + timestamp
					+ ":" + secretKey);
		} catch (Exception e) {
			PBLog.e(JALVATIA_CONNECT, "getVerifier ERROR: " + e.toString());
		}
		return verifier;
	}

	public static String getAwardPointsVerifier(long timestamp, int quantity,
			String tx_id) {
		String verifier = "";

		try {
			// Same layout as getVerifier with ":quantity:tx_id" appended, so the server can check
			// the award amount and transaction.
			verifier = PBUtil.SHA256(appID + ":" + deviceID + ":" + timestamp
					+ ":" + secretKey + ":" + quantity + ":" + tx_id);
		} catch (Exception e) {
			PBLog.e(JALVATIA_CONNECT,
					"getAwardPointsVerifier ERROR: " + e.toString());
		}
		return verifier;
	}

	/**
	 * Set by the app developer - to use a USER ID instead of DEVICE ID. The
	 * request is sent in a separate thread.
	 */
	public static void setUserID(final String aUserID) {

		// Updated before the thread starts, so params built afterwards on any thread already carry
		// the new ID.
		userID = aUserID;

		PBLog.i(JALVATIA_CONNECT, "URL parameters: " + getURLParams());

		new Thread(new Runnable() {
			public void run() {
				PBLog.i(JALVATIA_CONNECT, "setUserID...");
				String urlParams = getConnectURLParams();

				// Connect params end without "&", so the separator is added here before each extra
				// field.
				urlParams += "&" + getPublisherUserId();
				if (!referralURL.equals("")) {
					urlParams += "&" + referralURL;
				}

				String result = jalvatiaURLConnection
						.connectToURL(
								"https://www.adnetwork.example/click/set_publisher_user_id?",
								urlParams);
				// Any non-null body is logged as success; the ok check above has no effect on
				// that.
				if (result != null) {
					if (handleConnectResponse(result)) {
					}
					PBLog.i(JALVATIA_CONNECT, "setUserID successful...");
				}
			}
		}).start();
	}

	/**
	 * Allows the developer to set the device Id in debug mode.
	 */
	public static void setDebugDeviceID(String debugDeviceID) {
		// Only deviceID changes; userID keeps whatever value init assigned earlier.
		deviceID = debugDeviceID;
		SharedPreferences settings = context.getSharedPreferences(
				"pbPrefrences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		// Saved under the generated-ID key, so a later init that falls back to a generated ID
		// reuses this value.
		editor.putString("emulatorDeviceId", deviceID);

		editor.commit();
	}

	public static void saveTapPointsTotal(int value) {

		SharedPreferences settings = context.getSharedPreferences(
				"pbPrefrences", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		// Stores the last known points total locally so it can be read back without a server call.
		editor.putInt("last_tap_points", value);

		editor.commit();
	}

	public static int getLocalTapPointsTotal() {
		SharedPreferences settings = context.getSharedPreferences(
				"pbPrefrences", Context.MODE_PRIVATE);

		// -9999 signals that no total has ever been saved.
		return settings.getInt("last_tap_points", -9999);
	}

	public void actionComplete(String ppaID) {

		// Send PB Pay Per Action
		actionURLParams = "app_id=" + ppaID + "&";
		// The string ends up with two app_id keys: first the action ID, then the stored app ID
		// from the shared parameters.
		actionURLParams += getParamsWithoutAppID();
		actionURLParams += "&";
		// Seconds since the epoch; the verifier is computed from the same value, so both must use
		// this one variable.
		long timestamp = System.currentTimeMillis() / 1000;
		actionURLParams += "timestamp=" + timestamp + "&";
		actionURLParams += "verifier=" + getVerifier(timestamp);

		PBLog.i(JALVATIA_CONNECT, "PPA URL parameters: " + actionURLParams);
		final String urlParams = actionURLParams;

		new Thread(new Runnable() {
			public void run() {
				// Sent to the same endpoint as the connect beacon, but the reply is parsed as XML
				// by handlePayPerActionResponse.
				String result = jalvatiaURLConnection.connectToURL(
						"https://www.adnetwork.example/click/connect?",
						urlParams);
				if (result != null) {
					handlePayPerActionResponse(result);
				}
			}
		}).start();
	}

	public void enablePaidAppWithActionID(String paidAppPayPerActionID) {
		PBLog.i(JALVATIA_CONNECT, "enablePaidAppWithActionID: "
				+ paidAppPayPerActionID);
		paidAppActionID = paidAppPayPerActionID;

		SharedPreferences settings = context.getSharedPreferences(
				"pbPrefrences", Context.MODE_PRIVATE);
		// Resumes from the persisted total, so run time counts across launches until the threshold
		// is reached.
		elapsed_time = settings.getLong("jalvatia_elapsed_time", 0);
		PBLog.i(JALVATIA_CONNECT, "paidApp elapsed: " + elapsed_time);
		// Once the saved time has passed the threshold, every call reports the action again
		// immediately.
		if (elapsed_time >= PBConstants.PAID_APP_TIME) {
			if (paidAppActionID != null && paidAppActionID.length() > 0) {
				PBLog.i(JALVATIA_CONNECT, "Calling PPA actionComplete...");
				actionComplete(paidAppActionID);
			}
		} else {
			// The null check prevents a second timer when this method is called twice on one
			// instance.
			if (timer == null) {
				timer = new Timer();
				// First tick fires after one increment, then repeats every increment; each tick
				// adds exactly that increment rather than measuring real time.
				timer.schedule(new PaidAppTimerTask(), PBConstants.TIMER_INCREMENT,
						PBConstants.TIMER_INCREMENT);
			}
		}
	}

	public void setCurrencyMultiplier(float multiplier) {
		PBLog.i(JALVATIA_CONNECT, "setVirtualCurrencyMultiplier: "
				+ multiplier);
		currencyMultiplier = multiplier;
	}

	public float getCurrencyMultiplier() {
		return currencyMultiplier;
	}

	// simple timer class used locally by PB connect core
	private class PaidAppTimerTask extends TimerTask {
		public void run() {
			// Runs on the Timer thread, separate from the thread that set up the timer.
			elapsed_time += PBConstants.TIMER_INCREMENT;
			// Shown as minutes and seconds; e.g. 125000 ms prints "2m 5s".
			PBLog.i(JALVATIA_CONNECT, "elapsed_time: " + elapsed_time + " ("
					+ ((elapsed_time / 1000) / 60) + "m "
					+ ((elapsed_time / 1000) % 60) + "s)");

			SharedPreferences settings = context.getSharedPreferences(
					"pbPrefrences", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = settings.edit();
			// Persisted on every tick so at most one increment is lost if the process ends.
			editor.putLong("jalvatia_elapsed_time", elapsed_time);

			editor.commit();

			// Same threshold check as enablePaidAppWithActionID, so the action is sent once from
			// here and then counting stops.
			if (elapsed_time >= PBConstants.PAID_APP_TIME) {
				PBLog.i(JALVATIA_CONNECT, "timer done...");
				if (paidAppActionID != null && paidAppActionID.length() > 0) {
					PBLog.i(JALVATIA_CONNECT, "Calling PPA actionComplete...");
					actionComplete(paidAppActionID);
				}
				// Cancels this task and then the whole timer; the timer field is not reset, so a
				// later enablePaidAppWithActionID call on this instance will not schedule a new
				// timer.
				cancel();
				timer.cancel();
			}
		}
	}
}
