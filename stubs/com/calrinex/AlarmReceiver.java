package com.calrinex;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Part of the stand-in for the Calrinex SDK: posts the notification of an alarm that
 * Calrinex.addAlarm set, whose content intent opens the activity given in the settings.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	@SuppressWarnings("deprecation")
	public void onReceive(Context context, Intent intent) {
		NotificationManager manager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = intent.getStringExtra("title");
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(
					new NotificationChannel("calrinex", title, NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, "calrinex");
		} else {
			builder = new Notification.Builder(context);
		}
		Intent open = new Intent().setClassName(context, intent.getStringExtra("activity"));
		builder.setContentTitle(title)
				.setContentText(intent.getStringExtra("message"))
				.setSmallIcon(intent.getIntExtra("icon", 0))
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, open, Calrinex.IMMUTABLE));
		manager.notify(intent.getIntExtra("id", 0), builder.build());
	}
}
