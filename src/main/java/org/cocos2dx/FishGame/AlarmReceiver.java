/*
 * Turns an incoming broadcast into a status-bar notification that reopens the game. The intent
 * action picks the message: "onlystart" gives the plain replay text, and any other action gives
 * the text that mentions coins.
 */
package org.cocos2dx.FishGame;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		final NotificationManager mNotificationManager = 
				(NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = R.drawable.icon;
		String tickerText;
		String contentTitle = context.getResources()
				.getString(R.string.app_name);
		String contentText;
		if (intent.getAction().equals("onlystart")) {
			tickerText = context.getString(R.string.strReplayAlarm);
			contentText = context.getString(R.string.strReplayAlarm);
		} else {
			tickerText = context.getString(R.string.strReplayAlarmWithCoins);
			contentText = context.getString(R.string.strReplayAlarmWithCoins);
		}
		
		// ACTION_MAIN plus CATEGORY_LAUNCHER make a tap on the notification open FishingJoy the
		// same way the home-screen icon does.
		Intent notificationIntent = new Intent(context, FishingJoy.class);
		
		// for launching the application
		notificationIntent.setAction( Intent.ACTION_MAIN );
		notificationIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		
		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());
		// Sound and vibration follow the user's system defaults, and auto-cancel removes the entry
		// once it is tapped.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(context, contentTitle, contentText,
				contentIntent);
		// Because the id is fixed, each new alarm replaces the previous notification instead of
		// adding another one.
		final int NOTI_ID = 98663128;
		mNotificationManager.notify(NOTI_ID, notification);
	}

}
