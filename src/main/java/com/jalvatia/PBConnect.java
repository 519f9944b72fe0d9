package com.jalvatia;

import android.app.Activity;
import android.util.Log;

/**
 * 
 *         PBConnect is a singleton and should be instantiated by calling requestPBConnect before the application is 
 *         initialized. This object is to be used from then on by calling getPBConnectInstance from other methods in 
 *         your application.
 *         <p>
 *         A simplified, very generic PBConnect application blueprint would be as follows:
 *         
 * <pre>
 * public class ExampleApp extends Activity {
 * 	private static PBConnect jalvatiaInstance = null;
 * 	...
 * 	public void onCreate(Bundle savedInstanceState) {
 * 		...
 * 		PBConnect.requestPBConnect(this, EXAMPLE_APP_ID, EXAMPLE_SECRET_KEY);
 * 		jalvatiaInstance = PBConnect.getPBConnectInstance();
 * 		jalvatiaInstance.setEarnedPointsNotifier(this);
 * 		
 * 		// Start other methods here
 * 		...
 * 		
 * 		//end onCreate() method
 * 	}
 * 	...
 * 	// Implement method defined in PBEarnedPointsNotifier
 * 	public void earnedTapPoints(int earnedPoints) {
 * 		...
 * 	}
 * 	//end PBEarnedPointsNotifier implementation
 * }
 * </pre>
 */
public final class PBConnect {
	/**
	 * Add this to your code to filter for PBConnect data in LogCat
	 * <p>
	 * For example, execute the following in LogCat: adb logcat | grep PBConnect
	 */
	public static final String JALVATIA_CONNECT = "PBConnect";
	
	/**
	 * All four are replaced together on every requestPBConnect call. Instance methods read these
	 * statics, so any PBConnect reference uses the newest set.
	 */
	private static PBConnect jalvatiaConnectInstance = null;
	private static PBOffers jalvatiaOffers = null;
	private static PBDisplayAd jalvatiaDisplayAd = null;
	private static PBRegister jalvatiaRegister = null;
	
	/**
	 * This returns the current PBConnect singleton object.
	 */
	public static PBConnect getPBConnectInstance() {
		// Only logs. Null is still returned, and the caller's next method call then throws
		// NullPointerException.
		if (jalvatiaConnectInstance == null) {
			Log.e(JALVATIA_CONNECT, "----------------------------------------");
			Log.e(JALVATIA_CONNECT, "ERROR -- call requestPBConnect before any other PB methods");
			Log.e(JALVATIA_CONNECT, "----------------------------------------");
		}
		return jalvatiaConnectInstance;
	}
	
	/**
	 * This is the method you call to create a new PBConnect object instance. You pass it the activity, the App ID
	 * and the secret key.
	 */
	public static void requestPBConnect(Activity theActivity, String appID, final String secretKey) {
		jalvatiaConnectInstance = new PBConnect(theActivity, appID, secretKey);
		// Offers keep only the application context. The display ad keeps this activity as the
		// Context for its WebViews, held in a static field until the next requestPBConnect.
		jalvatiaOffers = new PBOffers(theActivity.getApplicationContext());
		// PBDisplayAd binds its Handler to the current thread's Looper, and ad views are built
		// there. Call this from the main thread.
		jalvatiaDisplayAd = new PBDisplayAd(theActivity);
		jalvatiaRegister = new PBRegister();
	}
	
	/**
	 * The constructor is private. You must call PBConnect.requestPBConnect to start the connect process.
	 */
	private PBConnect(Activity theActivity, String appID, final String secretKey) {		
		PBConnectCore.requestPBConnect(theActivity, appID, secretKey);
	}
	
	/**
	 * Allows a user ID for the application to be set.
	 */
	public void setUserID(String userID) {
		PBConnectCore.setUserID(userID);
	}
	
	/**
	 * Gets the user ID to be sent to Jalvatia.
	 */
	public String getUserID() {
		return PBConnectCore.getUserID();
	}
	
	/**
	 * Gets your current app's ID.
	 */
	public String getAppID() {
		return PBConnectCore.getAppID();
	}
	
	/**
	 * Enables the paid app feature for the given pay-per-action ID.
	 */
	public void enablePaidAppWithActionID(String paidAppPayPerActionID) {
		PBConnectCore.getInstance().enablePaidAppWithActionID(paidAppPayPerActionID);
	}
	
	/**
	 * Set the multiplier that will be used when converting earned points.
	 */
	public void setCurrencyMultiplier(float multiplier) {
		PBConnectCore.getInstance().setCurrencyMultiplier(multiplier);
	}
	
	/**
	 * Get the multiplier that will be used when converting points.
	 */
	public float getCurrencyMultiplier() {
		return PBConnectCore.getInstance().getCurrencyMultiplier();
	}
	
	/**
	 * Client app should call this method on completion of an action, passing the identifier of the action.
	 */
	public void actionComplete(String actionID) {
		PBConnectCore.getInstance().actionComplete(actionID);
	}
	
	/**
	 * Displays a list of offers available to the user, the default currency ID is used.
	 */
	public void showOffers() {
		// This and the methods below fail with NullPointerException if requestPBConnect has not
		// run.
		jalvatiaOffers.showOffers();
	}
	
	/**
	 * Display a list of offers available to the user with the specified currency ID.
	 * 
	 * @param currencyID the currency ID
	 * @param showMultiCurrency whether the currency selector is enabled
	 */
	public void showOffersWithCurrencyID(String currencyID, boolean showMultiCurrency) {
		jalvatiaOffers.showOffersWithCurrencyID(currencyID, showMultiCurrency);
	}
	
	/**
     * Requests the current tap points; the result is delivered to the given notifier.
     */
	public void getTapPoints(PBNotifier iPBNotifier) {
		jalvatiaOffers.getTapPoints(iPBNotifier);
	}
	
    /**
     * 
     * @param points the number of points to spend.
     * @param iPBSpendPointsNotifier to get notification of the spendPoints response.
     */
    public void spendTapPoints(int points, PBSpendPointsNotifier iPBSpendPointsNotifier) {
    	jalvatiaOffers.spendTapPoints(points, iPBSpendPointsNotifier);
	}
	
    /**
     * 
     * @param points the number of points to award.
     * @param iPBAwardPointsNotifier to get notification of the awardPoints response.
     */
    public void awardTapPoints(int points, PBAwardPointsNotifier iPBAwardPointsNotifier) {
    	jalvatiaOffers.awardTapPoints(points, iPBAwardPointsNotifier);
    }
	
	/**
	 * Register the earned points notifier
	 * 
	 * @param iPBEarnedPointsNotifier -- PBEarnedPointsNotifier
	 */
	public void setEarnedPointsNotifier(PBEarnedPointsNotifier iPBEarnedPointsNotifier) {
		jalvatiaOffers.setEarnedPointsNotifier(iPBEarnedPointsNotifier);
	}
	
	public void setBannerAdSize(String referenceString){
		// Width 0 means no width parameter is sent. This overload also clears any width set
		// earlier, because size and width are stored together and reused by later requests.
		jalvatiaDisplayAd.setBannerAdSize(referenceString,0);
		
	}
	
	public void setBannerAdSize(String referenceString, int width){
		// Use a PBDisplayAdSize value. Any other string is still sent to the server, but the view
		// falls back to WRAP_CONTENT. "320x50" gets a 512x80 layout.
		jalvatiaDisplayAd.setBannerAdSize(referenceString,width);
		
	}
	
	public void getDisplayAd(Activity activity,String targetName,PBDisplayAdNotifier notifier){
		// Goes through the currency variant with a null currency ID.
		jalvatiaDisplayAd.getDisplayAd(activity,targetName,notifier);
	}
	
	public void addRegister(String userInfo, PBRegisterNotifier notifier){
		jalvatiaRegister.AddRegister(userInfo,notifier);
	}
	
	public void getDisplayAdWithCurrencyID(String currencyID,String targetName,Activity activity,PBDisplayAdNotifier notifier){
		// The callee takes the target name first and the currency ID second, unlike this method's
		// parameter order.
		jalvatiaDisplayAd.getDisplayAd(targetName,currencyID,activity,notifier);
	}
	/**
	 * This method provides the device id that would be used to uniquely identify the device
	 * @return the device id
	 */
	public String getDeviceId() {
		return PBConnectCore.getInstance().getDeviceID();
	}
}
