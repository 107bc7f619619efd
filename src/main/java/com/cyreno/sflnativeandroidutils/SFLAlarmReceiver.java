/*
 * Turns an alarm broadcast into a posted notification. onReceive builds the tap intent for the
 * activity class named in the extras and wraps it in a PendingIntent keyed by the notification ID.
 * It then resolves the icon names through drawable and posts the notification through
 * NotificationManager under that same ID.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

/**
 * Posts the notification that SFLNotificationServices.scheduleNotification describes in the
 * alarm's extras. The icons are drawables named by the game; tapping opens the scheduling activity
 * with the notification's data.
 */
public class SFLAlarmReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = "SFLAlarmReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent open;
		try
		{
			// Class.forName throws for a null or unknown name, and either case falls back to the
			// app's launch intent below.
			open = new Intent(context, Class.forName(intent.getStringExtra("unityClass")));
		}
		catch (Exception e)
		{
			Log.w(LOG_TAG, "Unknown activity " + intent.getStringExtra("unityClass"), e);
			open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		}
		open.putExtra("data", intent.getStringExtra("data"));
		// NEW_TASK is needed to start an activity from a receiver's context. SINGLE_TOP hands the
		// intent to an instance already on top through onNewIntent instead of stacking a copy.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// The same ID is both the PendingIntent request code and the notification ID. A repeated
		// ID therefore replaces the shown notification, and FLAG_UPDATE_CURRENT replaces its tap
		// extras. A missing extra gives 0.
		int notificationId = intent.getIntExtra("notificationID", 0);
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		int smallIcon = drawable(context, intent.getStringExtra("iconSmall"));
		// Notification channels came with Android 8.0 (API Level 26)
		Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? new Notification.Builder(context, intent.getStringExtra("notificationChannelID")) : new Notification.Builder(context))
				.setContentTitle(intent.getStringExtra("title"))
				.setContentText(intent.getStringExtra("text"))
				.setTicker(intent.getStringExtra("ticker"))
				.setSmallIcon(smallIcon != 0 ? smallIcon : R.drawable.sfl_notification_icon)
				.setContentIntent(contentIntent)
				.setAutoCancel(true);
		int largeIcon = drawable(context, intent.getStringExtra("iconLarge"));
		if (largeIcon != 0)
			builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon));

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, builder.build());
	}

	/**
	 * Returns 0 for a null or empty name. getIdentifier also returns 0 when no drawable has that
	 * name, and callers treat 0 as absent.
	 */
	private static int drawable(Context context, String name)
	{
		if (name == null || name.isEmpty())
			return 0;
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
}
