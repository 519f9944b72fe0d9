/*
 * Handles self-updating: it builds the version-check URL, answers AutoUpdater's check and download
 * callbacks with dialogs, downloads the new APK and offers to install it. On API level 9 and above
 * the download goes through the system DownloadManager, whose completion and notification-click
 * broadcasts arrive in onReceive; older devices hand the file to AutoUpdater. The static filePath
 * and downloadId carry the destination file and the pending download between these steps, so every
 * instance sees the same values, including one created only to receive a broadcast. The expected
 * order is check response, user confirmation, download, then either the download response or the
 * completion broadcast, and finally install.
 */
package org.cocos2dx.FishGame;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;

import org.cocos2dx.lib.AutoUpdater;
import org.cocos2dx.lib.DataStat;
import org.cocos2dx.lib.Wrapper;

public class FishingJoyAutoUpdateNotifier extends BroadcastReceiver implements AutoUpdater.AutoUpdateNotifier  {
    /**
     * The file name is fixed, so each update is saved under the same APK name in the chosen
     * directory.
     */
    private static final String kDownloadApkName = "FishingJoy.apk";
    /**
     * Shared notification id: onReceive posts the install prompt under it and doInstallAction
     * cancels it.
     */
    private static final int kInstallNotificationId = 31415926;
    
    private static void LogD(String msg) {
        Wrapper.LogD("FishingJoyAutoUpdateNotifier", msg);
    }
    
    /**
     * Path of the downloaded APK. It is set when the user accepts the update, or read back from
     * the DownloadManager row when the app is not running, and installation reads it.
     */
    private static String filePath = null;
    /**
     * Id returned by DownloadManager.enqueue. A value of 0 means no download is tracked, and it is
     * reset to 0 on success or cancellation.
     */
    private static long downloadId = 0;
    
    public static String getCheckVersionUrl() {
        // DataStat builds the URL for the "checkupdate" operation, and it is logged before being
        // returned.
        String url = DataStat.genURLWithOP("checkupdate");
        LogD("getCheckVersionUrl: " + url);
        return url;
    }
    
    public static void cancelDownload() {
        // DownloadManager exists only from Gingerbread (API 9) on, so older devices have nothing
        // to cancel here.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            if (0 != downloadId) {
                final DownloadManager mgr = (DownloadManager)Wrapper.getActivity().
                        getSystemService(Activity.DOWNLOAD_SERVICE);
                mgr.remove(downloadId);
                // Clearing the id makes a second call do nothing.
                downloadId = 0;
            }
        }
    }
    
    public static void doInstallAction(Context context, String apkFilePath) {
        LogD("doInstallAction, apkFilePath: " + apkFilePath);
        
        LogD("cancelInstallNotification");
        // cancel Notification
        final NotificationManager mNotificationManager = 
                (NotificationManager) context
                    .getSystemService(Activity.NOTIFICATION_SERVICE);
        // The pending install notification is removed first so it does not linger once
        // installation starts.
        mNotificationManager.cancel(kInstallNotificationId);
        
        AutoUpdater.installApkByActivity(context, filePath);
    }

    public void onCheckVersionResponse(int returnCode) {
        LogD("onCheckVersionResponse: " + returnCode);
        final Activity activity = Wrapper.getActivity();
        final Handler handler = Wrapper.getUIHandler();
        // Returns early when there is no activity or UI handler to show a dialog, when the check
        // did not return kResponseOK, or when no new version name was reported.
        if (handler == null || 
            activity == null ||
            returnCode != kResponseOK ||
            AutoUpdater.newVersionName == null) {
            return;
        }
        
        float versionName = 0;
        float newVersionName = 0;
        
        // Versions are compared as floats. Current "1.2" and new "1.3" parse to 1.2 < 1.3, so the
        // dialog is shown, while an equal or lower new version returns. A name that is not a plain
        // number, such as "1.2.3", throws, and the prompt is skipped without notice.
        try {
            versionName = Float.parseFloat(Wrapper.getVersionName());
            newVersionName = Float.parseFloat(AutoUpdater.newVersionName);
            
            if (versionName >= newVersionName) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        
        // The dialog is built inside a Runnable posted to the UI handler rather than on the thread
        // that delivered the response.
        handler.post(new Runnable() {

            public void run() {
                new AlertDialog.Builder(Wrapper.getActivity())
                    .setIcon(R.drawable.icon)
                    .setTitle(R.string.strNewVersionMessage)
                    .setPositiveButton(R.string.strAlertDialogOK,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    LogD("User clicked for downloadApk.");
                                    // Without a download URL the click only logs, so nothing is
                                    // downloaded and no toast appears.
                                    if (AutoUpdater.newDownloadUrl == null) {
                                        LogD("Can't get the AutoUpdater.newDownloadUrl");
                                    } else {                                        
                                        // Pre-Gingerbread devices save to the external storage
                                        // root and leave the transfer to AutoUpdater.downloadApk.
                                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                                            final File file = new File(
                                                    Environment.getExternalStorageDirectory(),
                                                    kDownloadApkName);
                                            filePath = file.getPath();
                                            AutoUpdater.downloadApk(file);
                                        } else {
                                            try {
                                                File file = Environment.
                                                        getExternalStoragePublicDirectory(
                                                                Environment.DIRECTORY_DOWNLOADS);
                                                // mkdir creates only the last directory level. If it
                                                // fails, the click ends without a download or a
                                                // toast.
                                                if (!file.exists()) {
                                                    if (!file.mkdir()) {
                                                    LogD("Cann't create DIRECTORY_DOWNLOADS on external storage!!");
                                                    return;
                                                    }
                                                }
                                                file = new File(file, kDownloadApkName);
                                                // An older APK with the same name is removed so the
                                                // new download lands at exactly the path stored in
                                                // filePath.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                filePath = file.getPath();
                                                LogD("downloadApk by DownloadManager from:" +
                                                        AutoUpdater.newDownloadUrl + " to:" + file.getPath());
                                                final DownloadManager mgr = (DownloadManager)activity.
                                                        getSystemService(Activity.DOWNLOAD_SERVICE);
                                                // The request allows mobile and Wi-Fi but not
                                                // roaming, and it targets the public Downloads
                                                // folder with the fixed name. The returned id is
                                                // kept so onReceive and cancelDownload can find this
                                                // download.
                                                downloadId = mgr.enqueue(new DownloadManager.Request(
                                                     Uri.parse(AutoUpdater.newDownloadUrl))
                                                     .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | 
                                                             DownloadManager.Request.NETWORK_WIFI)
                                                     .setAllowedOverRoaming(false)
                                                     .setTitle(Wrapper.getActivity().getString(R.string.strDMDownloadloadMessage))
                                                     .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                                                             kDownloadApkName));
                                            } catch (Exception e) {
                                                // Any failure while setting up the request ends the
                                                // click here, so the toast is not shown.
                                                e.printStackTrace();
                                                return;
                                            }
                                        }
                                        // Reached after either download path has started, to tell
                                        // the user the download is under way.
                                        Toast.makeText(Wrapper.getActivity(),
                                                R.string.strPostDownloadMessage,
                                                Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                    }).setNegativeButton(R.string.strAlertDialogCancel,
                            new DialogInterface.OnClickListener() {
        
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {

                                    LogD("User clicked for cancel downloadApk.");

                                }
                    }).create().show();
            }});
    }

    public void onDownloadApkResponse(int returnCode) {
        LogD("onDownloadApkResponse: " + returnCode);
        final Activity activity = Wrapper.getActivity();
        final Handler handler = Wrapper.getUIHandler();
        // Without an activity or UI handler there is nowhere to show the result, so the response
        // is dropped.
        if (handler == null || 
            activity == null) {
            return;
        }
        
        Runnable checkDownloadApkResult;
        // A code other than kResponseOK yields an error dialog whose message is the code appended
        // to "return error code:". An OK code yields the install prompt.
        if (returnCode != kResponseOK) {
            final String errorInfo = "return error code:" + returnCode;
            checkDownloadApkResult = new Runnable() {

                public void run() {

                    new AlertDialog.Builder(Wrapper.getActivity())
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.strUpdateFailedMessage)
                        .setMessage(errorInfo)
                        .setPositiveButton(R.string.strAlertDialogConfirm,
                                new DialogInterface.OnClickListener() {
    
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
    
                                    }
                        }).create().show();
    
                }
            };
        } else {
        
            checkDownloadApkResult = new Runnable() {
    
                public void run() {
    
                    new AlertDialog.Builder(Wrapper.getActivity())
                        .setIcon(R.drawable.icon)
                        .setTitle(R.string.strPreInstallMessage)
                        .setPositiveButton(R.string.strAlertDialogOK,
                                new DialogInterface.OnClickListener() {
        
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
                                        LogD("User clicked for install new version apk.");
                                        // Installation relies on the static filePath recorded when
                                        // the download started or was located.
                                        doInstallAction(Wrapper.getActivity(), filePath);
                                    }
                        }).setNegativeButton(R.string.strAlertDialogCancel,
                                new DialogInterface.OnClickListener() {
            
                                    public void onClick(DialogInterface dialog,
                                            int whichButton) {
        
                                        LogD("User clicked for cancel installition of new version apk.");
        
                                    }
                        }).create().show();
                }};
        }
        // Whichever Runnable was chosen is posted, so the dialog is built on the UI handler's
        // thread.
        handler.post(checkDownloadApkResult);
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogD("DownloadReceiver.onReceive: " + action);

        // Only these two DownloadManager broadcasts are handled; any other action is just logged
        // below.
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) ||
                DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            final DownloadManager mgr = (DownloadManager)context.
                    getSystemService(Activity.DOWNLOAD_SERVICE);
            final DownloadManager.Query query = new DownloadManager.Query();
            // The id comes from the broadcast extra, and the stored downloadId is used when that
            // extra is absent.
            final Cursor c = mgr.query(query.setFilterById(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId)));
            if (c != null && c.getCount() > 0) {
                // A tap on the download's own notification cancels it through cancelDownload,
                // which removes the download and clears downloadId.
                if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
                    LogD("DownloadManager.ACTION_NOTIFICATION_CLICKED, do cancel download.");
                    cancelDownload();
                    c.close();
                    return;
                }
                // get first row from Cursor
                c.moveToFirst();
                LogD("Column_id : " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                LogD("Column_bytes_downloaded so far : " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                LogD("Column last modified timestamp : " + c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
                LogD("Column local uri : " + c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                LogD("Column status : " + status);
                LogD("Column reason : " + c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));
                
                switch (status) {
                    case DownloadManager.STATUS_PAUSED:
                        LogD("Download paused");
                        break;
                    case DownloadManager.STATUS_PENDING:
                        LogD("Download pending");
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        LogD("Download in progress!");
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        LogD("Download successful!");
                        // The id is cleared so a later cancelDownload will not remove the finished
                        // download.
                        downloadId = 0;
                        
                        // When the app is running the normal install dialog is used; otherwise a
                        // notification takes its place.
                        if(Wrapper.getActivity() != null)
                        {
                        	onDownloadApkResponse(kResponseOK);
                        }
                        else
                        {
                        	LogD("receive response when app not running!");

                            // locate the downloaded apk and notify the user
                        	try
                        	{
                        		filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        		String prefix = "file://";
                        		if (filePath.startsWith(prefix)) {
                        		    filePath = filePath.substring(prefix.length());
                        		}
                        		LogD("pause new apk file path from Cursor:" + filePath);
                        		File newFile = new File(filePath);
                        		// If the file is missing, no notification is posted.
                        		if(newFile.exists())
                        		{
	                                LogD("Create pendingIndent");
	                            	// ACTION_VIEW on the file with the APK MIME type asks the
	                            	// system to open the package installer when the notification
	                            	// is tapped.
	                            	Intent notificationIntent = new Intent();
	                            	notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                            	notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
	                                notificationIntent.setDataAndType(Uri.fromFile(newFile), "application/vnd.android.package-archive");
	            					PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
	            							notificationIntent, 0);
	
	            					// Set the info for the views that show in the notification panel.
	            					String contentTitle = context.getResources()
	            							.getString(R.string.app_name);
	            					String text = context.getResources()
			            					.getString(R.string.strPreInstallMessage);
			            			
			            			LogD("Create Notification:" + contentTitle + " text:" + text);
	                            	Notification notification = new Notification(R.drawable.icon, text,
	                            								 System.currentTimeMillis());
			            			notification.defaults |= Notification.DEFAULT_SOUND;
			            			notification.defaults |= Notification.DEFAULT_VIBRATE;
			            			notification.flags |= Notification.FLAG_AUTO_CANCEL;
	
	            					notification.setLatestEventInfo(context, contentTitle, text,
	                            		contentIntent);
	                            	LogD("Push notification");
	            					NotificationManager mNotificationManager =
	            						(NotificationManager) context
	                            			.getSystemService(Activity.NOTIFICATION_SERVICE);
	            					// It is posted under kInstallNotificationId so doInstallAction
	            					// can cancel it later.
	            					mNotificationManager.notify(kInstallNotificationId, notification);
                        		}
                        	}catch(Exception ex){
                        		// Failures while locating the file or posting the notification are
                        		// only printed, and the receiver carries on.
                        		ex.printStackTrace();
                        	}
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        LogD("Download failed");
                        break;
                    default:
                        LogD("Unknown status id: " + status);
                }
            } else {
                LogD("DownloadReceiver.onReceive cann't find download query");
            }
            // The cursor is closed here on every path except the notification click, which closed
            // it before returning.
            if (c != null) {
                c.close();
            }
        } else {
            LogD("DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action) = "
                    + DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action));
            LogD("DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action) = "
                    + DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action));
        }
    }
}
