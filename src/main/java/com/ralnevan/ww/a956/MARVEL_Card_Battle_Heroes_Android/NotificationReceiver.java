/*
 * Turns a broadcast into a status-bar notification that reopens WebGameFrameworkActivity when
 * tapped. The "title" extra becomes the text and ticker, and the int "type" extra becomes the
 * notification ID.
 */
package com.ralnevan.ww.a956.MARVEL_Card_Battle_Heroes_Android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Bundle extras = intent.getExtras();
        String title = extras.getString("title");
        // getInt gives 0 when "type" is absent. A later broadcast with the same type replaces the
        // shown notification instead of adding one.
        int type = extras.getInt("type");
        
        Intent notifIntent = new Intent(context, WebGameFrameworkActivity.class);
        notifIntent.setAction(Intent.ACTION_MAIN);
        notifIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // CLEAR_TOP with SINGLE_TOP reuses a running instance and removes activities above it.
        notifIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
        
        Notification.Builder mBuilder =
                new Notification.Builder(context);
        mBuilder.setSmallIcon(R.drawable.icon);
        mBuilder.setContentText(title);
        mBuilder.setContentTitle("Marvel War of Heroes");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true);
        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setTicker(title);
        // Ongoing stops it from being swiped away; auto-cancel still removes it on tap.
        mBuilder.setOngoing(true);
        
        Notification notification = mBuilder.getNotification();
        
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(type, notification);
	}
}
