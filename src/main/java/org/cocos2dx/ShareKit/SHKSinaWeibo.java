/*
 * Shares items to a weibo account and supports sign-up by SMS, all through static state set up by
 * initialized(). Share requests and fetched SP-number responses are queued as messages on
 * mHandler, so handleShareItem and handleRegisterSPNumber run on the handler's thread rather than
 * on the caller's thread or a worker thread. The SP-number XML is cached in memory and in
 * SharedPreferences with its fetch time, and it is refetched on a background thread once it is a
 * day old. registerViaSMS parses that XML to pick the SMS number for the carrier name derived from
 * the subscriber ID. Depending on token state and useXAuth, sharing goes to an already-authorized
 * activity, to an xAuth login screen or to an OAuth flow through a fetched request token.
 */
package org.cocos2dx.ShareKit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import java.net.HttpURLConnection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.HttpClient;
import weibo4android.http.RequestToken;
import weibo4android.http.Response;

public class SHKSinaWeibo extends SHKSharer {
	public static final String callbackUriHeader = "weibo4android://OAuthActivity";

	private static final String kConsumerKey = "YOUR_CONSUMER_KEY";
	private static final String kConsumerSecret = "YOUR_CONSUMER_SECRET";
	private static final String kPreferenceName = "SHKSinaWeibo";
	private static final String kKeyAccount = "SHKSinaWeiboAccount";
	private static final String kKeyPassword = "SHKSinaWeiboPassword";
	private static final String kKeyRegisterSPNumber = "SHKSinaWeiboRegisterSPNumber";
	private static final String kKeyRegisterSPNumberDate = "SHKSinaWeiboRegisterSPNumberDate";
	private static final String kGetSPNumberUrl = "http://api.weibo.cn/interface/f/ttt/v3/getwmsmsnum.php?wm=9294_0009";
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. A cached SP-number XML younger
	 * than this is reused.
	 */
	private static final long kRegisterSPNumberUpdateInterval = 24 * 60 * 60 * 1000;
	
	protected static final int HANDLER_SHARE_ITEM = 1;
	protected static final int HANDLER_REGISTER_SP_NUMBER = 2;
	

	private static void LogD(String msg) {
		if (bDebug) {
			Log.d("SHKSinaWeibo", msg);
		}
	}
	
	private static Hashtable mShareItem = null;
	/**
	 * Created without a Looper, so it is bound to the looper of the thread that first loads this
	 * class. Worker threads send their results here, so preference writes and activity starts
	 * happen on that thread.
	 */
	static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHARE_ITEM:
				handleShareItem((Hashtable)msg.obj);
				break;
			case HANDLER_REGISTER_SP_NUMBER:
				handleRegisterSPNumber((Response)msg.obj);
				break;

			default:
				break;
			}
		}
	};
	
	private static String mLastAccount = null;
	private static String mLastPassword = null;
	
	/**
	 * Element name looked up in the SP-number XML. It is set from the subscriber ID in
	 * initialized() and keeps its current value when the ID is unavailable.
	 */
	private static String mRegisterSPNumberName = "fallback";
	/**
	 * SMS destination used when the XML is missing, fails to parse or has no element for the
	 * carrier name. Each successful match overwrites it.
	 */
	private static String mSPSMSNumber = "1069019555610041";

	private static String mRegisterSPNumber = null; // xml format
	/**
	 * Fetch time in epoch milliseconds. Zero means it is not loaded yet, which makes
	 * checkSPRegisterNumber read the stored value.
	 */
	private static long mRegisterSPNumberDate = 0;
	
	private static boolean useXAuth = true;
	/**
	 * Set when registerViaSMS finds no fresh XML, so handleRegisterSPNumber sends the SMS once the
	 * fetch succeeds.
	 */
	private static boolean registerAfterGetSPNumber = false;
	
	public static Hashtable getShareItem() {
		return mShareItem;
	}
	
	public static String getLastAccount() {
		return mLastAccount;
	}
	
	public static String getLastPassword() {
		return mLastPassword;
	}
	
	/**
	 * Writes both credentials with commit(), which writes synchronously. initialized() reads them
	 * into mLastAccount and mLastPassword on a later start; this call does not update those fields
	 * itself.
	 */
	public static void saveLastAccount(String account, String password) {
		SharedPreferences settings = getActivity().getSharedPreferences(kPreferenceName, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(kKeyAccount, account).putString(kKeyPassword, password);
		editor.commit();
	}
	
	// Set up the current activity  
	public static boolean initialized(Activity activity) { 
		LogD("initialized");
		
		// Consumer credentials and cached values are set only when enabled() and the base-class
		// initialization both return true.
		if (enabled() && SHKSharer.initialized(activity)) {
			Weibo.CONSUMER_KEY = kConsumerKey;
			Weibo.CONSUMER_SECRET = kConsumerSecret;
				
			SharedPreferences settings = getActivity().getSharedPreferences(kPreferenceName, 0);
			mLastAccount = settings.getString(kKeyAccount, null);
			mLastPassword = settings.getString(kKeyPassword, null);
			
			TelephonyManager tm = (TelephonyManager)getActivity().getSystemService(android.content.Context.TELEPHONY_SERVICE);
			String sImsi = tm.getSubscriberId();
			// getSubscriberId can return null, and then the carrier name keeps its previous value.
			// Prefixes are tested in order, so an ID starting with 46001 gives unicom and any
			// unlisted prefix gives fallback.
			if (sImsi != null) {
				if (sImsi.startsWith("46000") || sImsi.startsWith("46002") || sImsi.startsWith("46007")) {
					mRegisterSPNumberName = "cmcc";
				}
				else if (sImsi.startsWith("46001")) {
					mRegisterSPNumberName = "unicom";
				}
				else if (sImsi.startsWith("46003")) {
					mRegisterSPNumberName = "telecom";
				}
				else {
					mRegisterSPNumberName = "fallback";
				}
			}
			
			// Starts a background refresh of the SP-number XML if the cached copy is missing or
			// stale.
			checkSPRegisterNumber();
		}
		
		return false;
	}
	
	/**
	 * Returns true only when a non-empty XML is cached and its fetch time lies within the last
	 * day. Otherwise it starts an asynchronous fetch and returns false at once; the result arrives
	 * later through mHandler.
	 */
	private static boolean checkSPRegisterNumber() {
		LogD("checkSPRegisterNumber");
		boolean bRet = false;
		if (enabled()) {
			SharedPreferences settings = getActivity().getSharedPreferences(kPreferenceName, 0);
			// Read from preferences only while the field is null. An empty stored string counts as
			// no value.
			if (mRegisterSPNumber == null) {
				mRegisterSPNumber = settings.getString(kKeyRegisterSPNumber, null);
				if (mRegisterSPNumber != null) {
					if (mRegisterSPNumber.length() <= 0) mRegisterSPNumber = null;
				}
			}
			
			if (mRegisterSPNumber != null) {
				if (0 == mRegisterSPNumberDate)
					mRegisterSPNumberDate = settings.getLong(kKeyRegisterSPNumberDate, 0);

				TimeZone localTimeZone = TimeZone.getTimeZone("GMT-0");
				GregorianCalendar gc = new GregorianCalendar(localTimeZone);
				long nowTime = gc.getTime().getTime();
				// Example: fetched at D and checked at D + 1 hour gives true. Checked at D + 25
				// hours, or with a clock earlier than D, the XML is refetched.
				if (nowTime > mRegisterSPNumberDate && nowTime < mRegisterSPNumberDate + kRegisterSPNumberUpdateInterval) {
					bRet = true;
				}
			}
			
			if (!bRet) {
				Thread t = new Thread() {
					public void run() {
						 HttpClient http = new HttpClient();
						 Response response = null;
						 try {
							 LogD("GetSPNumberFrom:" + kGetSPNumberUrl);
							 // A WeiboException leaves response null, which handleRegisterSPNumber
							 // ignores.
							 response = http.get(kGetSPNumberUrl);
						} catch (WeiboException e) {
						}

						// The response is handed to the handler thread rather than processed here,
						// so preferences and the static fields are written there.
						Message msg = new Message();
						msg.what = HANDLER_REGISTER_SP_NUMBER;
						msg.obj = response;
						mHandler.sendMessage(msg);
				    }
				};
				t.start();
			}
		}
		
		return bRet;
	}
	
	public static void setUseXAuth(boolean use) {
		useXAuth = use;
	}
	
	public static boolean getUseXAuth() {
		return useXAuth;
	}

	/**
	 * When the XML is not fresh, the first call sends nothing and only sets the flag.
	 * handleRegisterSPNumber calls back in after a successful fetch, and checkSPRegisterNumber
	 * then returns true because the date was just set.
	 */
	public static void registerViaSMS() {
		LogD("registerViaSMS");
		if (enabled()) {
			if (!checkSPRegisterNumber()) {
				registerAfterGetSPNumber = true;
			}
			else {
				try { 
					// startElement arms matchElement when an element's local name equals the
					// carrier name ignoring case. characters copies text seen while armed into
					// mSPSMSNumber, and endElement disarms it, so only text inside the matching
					// element up to the next end tag is taken.
					Xml.parse(mRegisterSPNumber, new DefaultHandler() {
						boolean matchElement = false;
						public void characters(char[] ch, int start, int length) 
							throws SAXException {
							super.characters(ch, start, length);
							if (matchElement) {
								mSPSMSNumber = new String(ch, start, length);
								LogD("GetRegisterSPNumber:" + mSPSMSNumber);
							}
						}
					    public void startElement(String uri, String localName,  
					    		String name, Attributes attributes) 
					    		throws SAXException { 
					    		super.startElement(uri, localName, name, attributes); 
					    		LogD("GetRegisterSPNumberName:" + localName);
					    		if (localName.toLowerCase().equals(mRegisterSPNumberName.toLowerCase())) {
					    			matchElement = true;
					    		}
				    	} 
					    public void endElement(String uri, String localName, String name)
				        	throws SAXException { 
				    		super.endElement(uri, localName, name); 
				    		matchElement = false;
				    	} 
					}
					); 
				} catch (SAXException xpe) {  } 
				
				// The message body is fixed. A parse error above is swallowed, so the SMS goes to
				// the previous or default number.
				String sms = "我正在玩非常好玩的游戏#捕鱼达人#，并且分享到我的新浪微博上来，你也在玩吗？欢迎同好互相关注，也欢迎您下载来玩#捕鱼达人#";
				LogD("Send to:(" + mSPSMSNumber + ") SMS:" + sms);
				// Opens an SMS composer prefilled with the chosen number and the body.
				Intent intent = new Intent(Intent.ACTION_SENDTO, 
						Uri.parse("smsto:" + mSPSMSNumber)); 
				intent.putExtra("sms_body", sms);
				getActivity().startActivity(intent);  
			}
		}
	}
	
	/**
	 * Only queues the item. itemInfo must be non-null because it is logged before any check, and
	 * nothing is queued while getActivity() is null.
	 */
	public static void shareItem(Hashtable itemInfo) {
		LogD("shareItem:" + itemInfo.toString());
		if (enabled()) {
			if (getActivity() == null) {
				LogD("SHKShaler haven't initialized yet");
			}
			else {
				Message msg = new Message();
				msg.what = HANDLER_SHARE_ITEM;
				msg.obj = itemInfo;
				mHandler.sendMessage(msg);
			}		
		}
	}
	
	/**
	 * Runs on mHandler's thread. With no available network it returns without storing the item.
	 * Otherwise it stores the item in mShareItem, readable through getShareItem, and takes one of
	 * three paths: an existing access token opens SHKOAuthActivity, useXAuth opens the credential
	 * screen, and otherwise a request token is fetched on a new thread.
	 */
	protected static void handleShareItem(Hashtable itemInfo) {
		LogD("handleShareItem");
		ConnectivityManager conn = (ConnectivityManager)getActivity().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conn.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isAvailable()) {
	    	mShareItem = itemInfo;
	    	if (OAuthConstant.getInstance().getAccessToken() != null){
	    		getActivity().startActivity(new Intent(getActivity(), SHKOAuthActivity.class));
	    	}
	    	else {
	    		if (useXAuth) {
	    			getActivity().startActivity(new Intent(getActivity(), SHKSinaWeiboXAuthActivity.class));
	    	    }
	    		else {
	    			Thread t = new Thread() {
						public void run() {
							 Weibo weibo = OAuthConstant.getInstance().getWeibo();
							 RequestToken requestToken = null;
					         try {
					        	 // On failure the stack trace is printed and the thread ends
					        	 // without opening anything.
					        	 requestToken = weibo.getOAuthRequestToken(callbackUriHeader);
							} catch (WeiboException e) {
								e.printStackTrace();
					            return;
							}
							Uri mRequestUri = Uri.parse(requestToken.getAuthenticationURL() + "&from=xweibo");
							// The token is stored in the shared OAuthConstant instance before
							// SHKSinaWeiboOAuthActivity starts with the authentication URL as its
							// intent data.
							OAuthConstant.getInstance().setRequestToken(requestToken);
							
							if (mRequestUri != null) {
			        			Intent intent = new Intent(getActivity(), SHKSinaWeiboOAuthActivity.class);
			        			intent.setData(mRequestUri);
			            		getActivity().startActivity(intent);
			            	}
						}
					};
					t.start();
	    		} // if (useXAuth)
	    	} // if (OAuthConstant.getInstance().getAccessToken() != null)
	    }
	}
	
	/**
	 * Accepts only an HTTP 200 response with a non-empty body. Anything else, including the null
	 * response from a failed fetch, leaves the cache and the pending-SMS flag untouched, so a
	 * later registerViaSMS starts a new fetch.
	 */
	protected static void handleRegisterSPNumber(Response response) {
		LogD("handleRegisterSPNumber: " + (response != null ? response.toString() : "null"));
		if (response != null && HttpURLConnection.HTTP_OK == response.getStatusCode()) {
			String spNumber = null;
			try {
				spNumber = response.asString();
			}
			catch (WeiboException e) {}
			LogD("GetRegisterSPNumber:" + spNumber);
			
			if (spNumber != null && spNumber.length() > 0) {
				// The fetch time goes into both preferences and memory, so the one-day freshness
				// check holds across restarts.
				TimeZone localTimeZone = TimeZone.getTimeZone("GMT-0");
				GregorianCalendar gc = new GregorianCalendar(localTimeZone);
				long date = gc.getTime().getTime();
				SharedPreferences settings = getActivity().getSharedPreferences(kPreferenceName, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString(kKeyRegisterSPNumber, spNumber);
				editor.putLong(kKeyRegisterSPNumberDate, date);
				editor.commit();
				
				mRegisterSPNumber = spNumber;
				mRegisterSPNumberDate = date;
				
				// registerViaSMS runs before the flag is cleared. It sends without coming back
				// here because the XML and date were just stored.
				if (registerAfterGetSPNumber) {
					registerViaSMS();
					registerAfterGetSPNumber = false;
				}
			}
		}
	}
}
