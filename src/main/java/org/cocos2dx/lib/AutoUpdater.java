/*
 * Checks a remote JSON document for a newer app build, downloads the APK to a file and starts the
 * system installer, with each step gated by nativeEnabled. checkVersion and downloadApk run on
 * their own threads and report a code through AutoUpdateNotifier. checkVersion fills
 * newVersionName and newDownloadUrl, which downloadApk needs, so a check must succeed first.
 * setNotifier must run before either call, because both threads call the notifier directly.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoUpdater {
	private static final String AUC_PREFERENCE = "tjcPrefrences";
	private static final String PREF_EMULATOR_DEVICE_ID =  "emulatorDeviceId";
	private static final String VERSION_NAME_KEY = "version_now";
	private static final String DOWNLOAD_URL_KEY = "url";
	private static final String PUBLISHER_NAME_KEY = "path";

	/**
	 * Result codes passed to both callbacks, one code per outcome.
	 */
	public interface AutoUpdateNotifier {
		static int kResponseOK				= 0;
		static int kConnectFail				= 1;
		static int kFormatError				= 2;
		static int kPublisherMissMatch 		= 3;
		static int kCreateFileFail			= 4;
		static int kWriteFileFail			= 5;
		static int kUnknownError			= -1;
		
		public void onCheckVersionResponse(int reason);
		public void onDownloadApkResponse(int reason);
	}
	
	/**
	 * Compared with the JSON "path" field, and a version is accepted only on an exact match. It
	 * keeps this default until setNotifier replaces it.
	 */
	public static String currentPublisherName = "999999";
	public static String newVersionName = null;
	public static String newDownloadUrl = null;	
	private static AutoUpdateNotifier mNotifier = null;

	static void LogD(String msg) {
		Wrapper.LogD("AutoUpdater", msg);
	}
		
	private native static boolean nativeEnabled();
	
	public static boolean enabled() {
		boolean ret = nativeEnabled();
		if (!ret) {
			LogD("nativeEnabled return false!");
		}
		return ret;
	}
	
	public static void setNotifier(AutoUpdateNotifier notifier,String publisherID) {
		mNotifier = notifier;
		currentPublisherName = publisherID;
	}
	
	public static String getVersionName() {
		return newVersionName;
	}

	public static void checkVersion(final String versionUrl) {
		if (!enabled()) return;
		
		Thread t = new Thread() {
			@Override
			public void run() {
				String strInfo = HTTPMethod.get(versionUrl);
				LogD("checkVersionResponse:" + strInfo);
				// A null result from HTTPMethod.get is treated as a connection failure.
				if (strInfo == null) {
					mNotifier.onCheckVersionResponse(AutoUpdateNotifier.kConnectFail);
				} else {
					try {
						JSONObject info = new JSONObject(strInfo);
						String versionName	 = info.getString(VERSION_NAME_KEY);
						String downloadUrl 	 = info.getString(DOWNLOAD_URL_KEY);
						String publisher 	 = info.getString(PUBLISHER_NAME_KEY);
						// A build for a different publisher is refused, and newVersionName and
						// newDownloadUrl keep their previous values.
						if(publisher.compareTo(currentPublisherName)!=0){
							mNotifier.onCheckVersionResponse(AutoUpdateNotifier.kPublisherMissMatch);
						}
						else{
							newVersionName = versionName;
							newDownloadUrl = downloadUrl;
							mNotifier.onCheckVersionResponse(AutoUpdateNotifier.kResponseOK);
						}						
					} catch (JSONException e) {
						mNotifier.onCheckVersionResponse(AutoUpdateNotifier.kFormatError);
					}
				}

			}
		};
		t.start();
	}

	public static void downloadApk(final File file) {
		// Does nothing until a successful checkVersion has supplied a URL. The URL is copied so
		// that a later check cannot change a download already under way.
		if (!enabled() || newDownloadUrl == null) return;
		final String strUrl = newDownloadUrl;
		LogD("downloadApk by http from:" + newDownloadUrl + " to:" + file.getPath());
		Thread t = new Thread() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				// Records how far the download got, so the catch block can pick a code: 3 means
				// the output file could not be opened (kCreateFileFail), 4 means reading or
				// writing failed (kWriteFileFail), and anything earlier gives kUnknownError.
				int step = 0;
				try {
					URL url = new URL(strUrl);
					step = 1;
					conn = (HttpURLConnection)url.openConnection();
					conn.connect();
					// Any HTTP error status, such as 404 or 500, is reported as kConnectFail.
					if (conn.getResponseCode() >= 400) { // >=400表示异常
						LogD("连接超时(" + strUrl + ")");
						mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kConnectFail);
					} else {
						step = 2;
						InputStream is = conn.getInputStream();
						if (is != null) {
							step = 3;
							FileOutputStream fos = new FileOutputStream(file);
							byte[] buf = new byte[1024];
							int numRead = 0;
							int totalRead = 0;
							step = 4;
							// Copies in chunks of up to 1024 bytes until read returns no more
							// bytes, and logs the running total after each chunk.
							while ((numRead = is.read(buf)) > 0) {
								fos.write(buf, 0, numRead);
								totalRead += numRead;
								LogD("download data Bytes:" + totalRead);
							}
							LogD("downlaod complete!");
							fos.close();
							is.close();
							mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kResponseOK);
						} else {
							LogD("conn.getInputStream 失败");
							mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kUnknownError);
						}
					}
				} catch (Exception e) {
					LogD("Step:" + step);
					switch (step) {
					case 3:
						mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kCreateFileFail);
						break;
					case 4:
						mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kWriteFileFail);
						break;
					default:
						mNotifier.onDownloadApkResponse(AutoUpdateNotifier.kUnknownError);
						break;
					}
				} finally {
					// Runs on every outcome, so the connection is released after success and after
					// each failure code.
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		};
		t.start();
	}// end of downloadApk

	/**
	 * Sends a GET on the calling thread and ignores the response.
	 */
	public static void postInformation(final String postUrl) {
		if (!enabled()) return;
		HTTPMethod.get(postUrl);
	}
	
	/**
	 * Opens the APK with the package-archive MIME type so the system installer handles it.
	 * NEW_TASK is set because the context may not be an activity. Nothing happens if the updater
	 * is disabled or the file is absent, and launch errors are only printed.
	 */
	public static void installApkByActivity(Context context,String apkPath) {
		if (enabled()) {
			File newFile = new File(apkPath);
			if(newFile!=null&&newFile.exists()){
				try{
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
					context.startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}// end of class
