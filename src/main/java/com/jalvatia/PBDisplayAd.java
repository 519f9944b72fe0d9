package com.jalvatia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PBDisplayAd {
	
	final String JALVATIA_DISPLAY_AD = "Display Ad";
	
	private static PBURLConnection jalvatiaURLConnection = null;
	private Context context;
	private static PBDisplayAdNotifier displayAdNotifier;
	public static String displayAdURLParams;

	
	private static String displayAdSize;
	private static int displayAdWidth;
	private static String adClickURL;
	Bitmap bitmapImage;
	Handler confirmHandler = new Handler(Looper.myLooper());
	Activity activity;
	
	public PBDisplayAd(Context theContext) {
		displayAdSize = PBDisplayAdSize.PB_AD_BANNERSIZE_320X50;
		context = theContext;
		jalvatiaURLConnection = new PBURLConnection();
	}
	
	public void setBannerAdSize(String referenceString,int width) {
		displayAdSize = referenceString;
		displayAdWidth = width;
	}
	
	public String getBannerAdSize(){
		return displayAdSize;
	}
	
	public void getDisplayAd(Activity activity,String targetName, PBDisplayAdNotifier notifier){
		PBLog.i(JALVATIA_DISPLAY_AD,"Get display ad");
		getDisplayAd(targetName,null,activity, notifier);
		
	}
	public void getDisplayAd(String targetName, String currencyID,Activity activity, final PBDisplayAdNotifier notifier) {
		PBLog.i(JALVATIA_DISPLAY_AD,"Get display ad, currencyID: "+currencyID);
		this.activity=activity;
		displayAdNotifier = notifier;
		displayAdURLParams = PBConnectCore.getStartURL();
		
		displayAdURLParams += "&"+PBConstants.PB_DISPLAY_AD_SIZE+"="+displayAdSize;
		displayAdURLParams += "&"+PBConnectCore.getEndURL();
		displayAdURLParams += "&"+PBConstants.PB_USER_ID+"="+Uri.encode(PBConnectCore.getUserID()); //add UserID to end of URL	
		displayAdURLParams += "&"+PBConstants.PB_AD_NAME+"="+targetName;
		
		if(displayAdWidth !=0)
			displayAdURLParams += "&"+PBConstants.PB_DISPLAY_AD_WIDTH+"="+displayAdWidth;
		final String urlParams = displayAdURLParams;
		
		new Thread(new Runnable() {
			public void run() {
				String jsonText = jalvatiaURLConnection.connectToURL(PBConstants.PB_SERVICE_URL + PBConstants.PB_DISPLAY_AD_URL_PATH + urlParams);
				if (jsonText == null) {
					notifier.getDisplayAdResponseFailed("Network error.");
				} else if (jsonText.equals("-1") || jsonText.equals("0")) {
					notifier.getDisplayAdResponseFailed("-1");
				} else {
					//create display ad object with API response
					buildResponse(jsonText, notifier);
				}
			}
		}).start();
	}

	private boolean buildResponse(String response, PBDisplayAdNotifier notifier) {
		AdRunnable adRunnable = new AdRunnable(response, notifier);
		confirmHandler.post(adRunnable);
		return true;
	}
	
	class AdRunnable implements Runnable{
				
		String mResponse;
		PBDisplayAdNotifier mNotifier;
		public AdRunnable(String result, PBDisplayAdNotifier notifier) {
			super();
			mResponse = result;
			mNotifier = notifier;
		}

		public void run() {
            WebView wv = new WebView(context);
		    int width = 0;
		    int height = 0;
			
			if(displayAdSize.equals(PBDisplayAdSize.PB_AD_BANNERSIZE_320X50)){ 
			
				width = 512;
				height = 80;
			}
			else if(displayAdSize.equals(PBDisplayAdSize.PB_AD_BANNERSIZE_480X32)){ 
				
				width = 480;
				height = 32;
			}
			else if(displayAdSize.equals(PBDisplayAdSize.PB_AD_BANNERSIZE_480X40)){
				
				width = 480;
				height = 40;
			}
			else if(displayAdSize.equals(PBDisplayAdSize.PB_AD_BANNERSIZE_728X90)){
				width = 728;
				height = 90;
			} else {
	            width = ViewGroup.LayoutParams.WRAP_CONTENT;
	            height = ViewGroup.LayoutParams.WRAP_CONTENT;
			}

			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
			wv.setLayoutParams(layoutParams);
			wv.setBackgroundColor(Color.TRANSPARENT);
			WebSettings webSettings = wv.getSettings();
	        webSettings.setJavaScriptEnabled(true);
	        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
	        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	        wv.setHorizontalScrollBarEnabled(false);
	        wv.setVerticalScrollBarEnabled(false);

            wv.loadDataWithBaseURL( PBConstants.PB_SERVICE_URL, mResponse, "text/html", "utf-8", null );

	        mNotifier.getDisplayAdResponse(wv);
		}
	}
	
	private static final byte PAD = (byte) '=';
	private byte[] buffer;
	private int pos;
	private int x;
	private int modulus;
	private boolean eof;
	private static final byte[] DECODE_TABLE = {
			-1, //'\u0000'
			-1, //'\u0001'
			-1, //'\u0002'
			-1, //'\u0003'
			-1, //'\u0004'
			-1, //'\u0005'
			-1, //'\u0006'
			-1, //'\u0007'
			-1, //'\b'
			-1, //'\t'
			-1, //'\n'
			-1, //'\013'
			-1, //'\f'
			-1, //'\r'
			-1, //'\016'
			-1, //'\017'
			-1, //'\020'
			-1, //'\021'
			-1, //'\022'
			-1, //'\023'
			-1, //'\024'
			-1, //'\025'
			-1, //'\026'
			-1, //'\027'
			-1, //'\030'
			-1, //'\031'
			-1, //'\032'
			-1, //'\033'
			-1, //'\034'
			-1, //'\035'
			-1, //'\036'
			-1, //'\037'
			-1, //' '
			-1, //'!'
			-1, //'"'
			-1, //'#'
			-1, //'$'
			-1, //'%'
			-1, //'&'
			-1, //'\''
			-1, //'('
			-1, //')'
			-1, //'*'
			62, //'+'
			-1, //','
			62, //'-'
			-1, //'.'
			63, //'/'
			52, //'0'
			53, //'1'
			54, //'2'
			55, //'3'
			56, //'4'
			57, //'5'
			58, //'6'
			59, //'7'
			60, //'8'
			61, //'9'
			-1, //':'
			-1, //';'
			-1, //'<'
			-1, //'='
			-1, //'>'
			-1, //'?'
			-1, //'@'
			0, //'A'
			1, //'B'
			2, //'C'
			3, //'D'
			4, //'E'
			5, //'F'
			6, //'G'
			7, //'H'
			8, //'I'
			9, //'J'
			10, //'K'
			11, //'L'
			12, //'M'
			13, //'N'
			14, //'O'
			15, //'P'
			16, //'Q'
			17, //'R'
			18, //'S'
			19, //'T'
			20, //'U'
			21, //'V'
			22, //'W'
			23, //'X'
			24, //'Y'
			25, //'Z'
			-1, //'['
			-1, //'\\'
			-1, //']'
			-1, //'^'
			63, //'_'
			-1, //'`'
			26, //'a'
			27, //'b'
			28, //'c'
			29, //'d'
			30, //'e'
			31, //'f'
			32, //'g'
			33, //'h'
			34, //'i'
			35, //'j'
			36, //'k'
			37, //'l'
			38, //'m'
			39, //'n'
			40, //'o'
			41, //'p'
			42, //'q'
			43, //'r'
			44, //'s'
			45, //'t'
			46, //'u'
			47, //'v'
			48, //'w'
			49, //'x'
			50, //'y'
			51 //'z'
	};
	private static final int MASK_8BITS = 0xff;

	
	
	void decodeBase64(byte[] in, int inPos, int inAvail) {
		buffer = new byte[in.length];
		pos = 0;
		eof = false;
		modulus = 0;
		
		if (inAvail < 0) 
		{ eof = true; }
		for(int i = 0; i < inAvail; i++)
		{
			byte value = in[inPos++];
			if (value == PAD) //PAD = '='
			{
				eof = true;
				break;
			}
			if(value < 0 || value >= DECODE_TABLE.length)
				continue;
			int result = DECODE_TABLE[value];
			if(result < 0)
				continue;
			modulus = (++modulus) % 4;
			x = (x << 6) + result;
			if(modulus == 0)
			{
				buffer[pos++] = (byte)(x >> 16 & MASK_8BITS);
				buffer[pos++] = (byte)(x >> 8 & MASK_8BITS);
				buffer[pos++] = (byte)(x & MASK_8BITS);
			}
		}

		if(eof && modulus != 0)
		{
			x <<= 6;
			switch(modulus)
			{
			case 2:
				x <<= 6;
				buffer[pos++] = (byte)(x >> 16 & MASK_8BITS);
				break;

			case 3:
				buffer[pos++] = (byte)(x >> 16 & MASK_8BITS);
				buffer[pos++] = (byte)(x >> 8 & MASK_8BITS);
				break;

			case 0:
			case 1:
			default:
				break;
			}
		}
	}
	
}
