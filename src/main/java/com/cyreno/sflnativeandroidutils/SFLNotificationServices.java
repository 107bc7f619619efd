package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

/*******************************************************************************
 * Class providing the native interface to Android local notifications.
 *******************************************************************************/
public class SFLNotificationServices
{
	/**
	 *  A constant string for logging messages.
	 */
	private static final String LOG_TAG = "SFLNotificationServices";
	/**
	 * Created lazily on the first instance() call. It holds no other state.
	 */
	private static SFLNotificationServices _instance = null;

	// This is a singleton class, so the constructor is private
	private SFLNotificationServices()
	{
	}

	/**
	 * Returns an instance of this class, instantiating one if it doesn't exist already.
	 * @return instance
	 */
	public static SFLNotificationServices instance()
	{
		if (_instance == null)
		{
			_instance = new SFLNotificationServices();
		}
		return _instance;
	}

	/**
	 * Whether notifications for the app are enabled.
	 * @return true if notifications are available, false if not.
	 */
	public boolean areAppNotificationsEnabled()
	{
		// Returns false when there is no current activity or the query throws.
		Activity curActivity = SFLUtils.GetCurrActivity();
		if (curActivity == null)
			return false;

		boolean notificationsAreOn = false;
		try
		{
			NotificationManagerCompat managerCompat = NotificationManagerCompat.from(curActivity);
			notificationsAreOn = managerCompat.areNotificationsEnabled();
		}
		catch (Throwable t)
		{
		}
		return notificationsAreOn;
	}

	/**
	 * Cancel a scheduled notification.
	 * @param  requestCode 	the request code used to schedule the notification.
	 */
	public void cancelNotification(int requestCode)
	{
		Activity activity = SFLUtils.GetCurrActivity();
		// FLAG_IMMUTABLE is added on API 31 and later, where a mutability flag must be given.
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		// PendingIntent matching ignores extras. An empty intent with the same requestCode finds
		// the alarm set by scheduleNotification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode,
				new Intent(activity, SFLAlarmReceiver.class), pendingFlags);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Clear all of the delivered notifications.
	 */
	public void clearAllNotifications()
	{
		Activity activity = SFLUtils.GetCurrActivity();
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes delivered notifications only. Scheduled alarms stay set.
		notificationManager.cancelAll();
	}

	/**
	 * Explicitly create a new notification channel.
	 * @param id				the channel id.
	 * @param name			the channel name.
	 * @param description	the channel description.
	 * @param importance	the channel's importance level (see documentation).
	 */
	public void createNotificationChannel(String id, String name, String description, int importance)
	{
		// NotificationChannels are not required on Android versions less than Android 8.0 (API Level 26)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		// Calling this again with an existing id updates the name and description. Other settings
		// of that channel are kept.
		NotificationChannel channel = new NotificationChannel(id, name, importance);
		channel.setDescription(description);
		channel.enableVibration(true);
		channel.enableLights(true);
		channel.setLightColor(0xff00ff00); // green

		Activity activity = SFLUtils.GetCurrActivity();
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Explicitly remove a notification channel.
	 * @param id		the channel id.
	 */
	public void deleteNotificationChannel(String id)
	{
		// There are no NotificationChannels before Android 8.0 (API Level 26)
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			return;

		Activity activity = SFLUtils.GetCurrActivity();
		NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.deleteNotificationChannel(id);
	}

	/**
	 * Schedule a notification.
	 * @param fireDate				wall clock time in milliseconds when the notification should be displayed
	 * @param repeatInterval	the repeat interval, zero or negative means no repeat.
	 * @param requestCode			the request code of the pending intent.
	 * @param notificationId		a value uniquely identifying the notification.
	 * @param notificationChannelId	the id of the channel in which the notification will be displayed.
	 * @param title					the title to display in the notification
	 * @param ticker					the ticker text of the notification
	 * @param text					the notification text.
	 * @param smallIconAsset		the small icon of the notification.
	 * @param largeIconAsset		the large icon of the notification.
	 * @param extra					custom data passed with the notification.
	 */
	public void scheduleNotification(long fireDate, long repeatInterval, int requestCode, int notificationId,
		String notificationChannelId, String title, String ticker, String text, String smallIconAsset,
		String largeIconAsset, String extra)
	{
		// Each requestCode names one alarm. Scheduling with a code already in use replaces that
		// alarm, and FLAG_UPDATE_CURRENT replaces its extras.
		final Activity activity = SFLUtils.GetCurrActivity();
		final Intent intent = new Intent(activity, SFLAlarmReceiver.class);
		intent.putExtra("requestCode", requestCode);
		intent.putExtra("notificationID", notificationId);
		intent.putExtra("notificationChannelID", notificationChannelId);
		intent.putExtra("title", title);
		intent.putExtra("text", text);
		intent.putExtra("ticker", ticker);
		intent.putExtra("iconSmall", smallIconAsset);
		intent.putExtra("iconLarge", largeIconAsset);
		intent.putExtra("data", extra);
		// Records the scheduling activity's class name for the receiver.
		intent.putExtra("unityClass", activity.getClass().getName());
		int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, requestCode, intent, pendingFlags);

		AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

		// RTC uses wall-clock time and does not wake the device. A repeatInterval of 86400000
		// repeats daily; zero or negative fires once.
		if (repeatInterval > 0)
			alarmManager.setRepeating(AlarmManager.RTC, fireDate, repeatInterval, pendingIntent);
		else
			alarmManager.set(AlarmManager.RTC, fireDate, pendingIntent);
	}
}
