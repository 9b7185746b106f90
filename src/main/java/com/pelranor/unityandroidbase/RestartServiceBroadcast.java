/*
 * Posts a notification for each broadcast it receives. The title and text come from the intent's
 * "title" and "content" extras, the icon is the app icon, and tapping opens an activity class
 * loaded by name. A static counter gives each notification its own ID, so it does not replace
 * earlier ones. If the class cannot be loaded or building the notification throws, the error is
 * logged and nothing is posted.
 */
package com.pelranor.unityandroidbase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class RestartServiceBroadcast extends BroadcastReceiver {
	/**
	 * Incremented only after a successful notify. It starts again at 0 in a new process, so IDs
	 * can repeat across restarts.
	 */
	public static int m_nLastID = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v("Unity", "get message!!!");
		Class cls = null;
		try {	
			ClassLoader cl = context.getClassLoader();
			// If loading fails, the catch returns before any notification is built.
			cls = cl.loadClass("com.pelranor.unityandroidbase.UnityPlayerPookActivity");
		} catch (Exception e) {
			e.printStackTrace();
			Log.v("Unity", e.toString());
			return;
		}
		PackageManager pm = context.getPackageManager();
		
		try{
			ApplicationInfo appInfo = pm.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// With no extras, getExtras returns null and the next lines throw. Non-string values
			// fail the casts. Both cases are caught below.
			Bundle extras = intent.getExtras();
			Notification.Builder builder = new Notification.Builder(context);
			builder.setSmallIcon(appInfo.icon);
			builder.setContentTitle((String)extras.get("title"));
			builder.setContentText((String)extras.get("content"));
			builder.setWhen(System.currentTimeMillis());
			builder.setDefaults(Notification.DEFAULT_ALL);
			builder.setAutoCancel(true);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context,cls),0);
			builder.setContentIntent(pendingIntent);
			Notification notification = builder.build();
			NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posting with an ID already showing replaces that notification instead of adding a
			// new one.
			manager.notify(m_nLastID, notification);
			m_nLastID++;
		}catch(Exception ee){
			ee.printStackTrace();
			return;
		}
	}

}
