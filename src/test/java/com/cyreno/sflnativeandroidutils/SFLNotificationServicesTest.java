/*
 * Tests SFLNotificationServices against the shadow alarm and notification managers. Scheduling
 * sets RTC alarms, and a fired alarm posts the notification with its channel, texts, icons and a
 * tap intent to SFLLaunchActivity. Channel calls and the enabled check follow the SDK level and
 * the current activity.
 */
package com.cyreno.sflnativeandroidutils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.Intent;
import android.os.Build;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SFLNotificationServicesTest {
	private final Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();
	private final SFLNotificationServices services = SFLNotificationServices.instance();
	private final ShadowNotificationManager notifications = shadowOf(game.getSystemService(NotificationManager.class));
	private final ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));

	@Test
	public void alarmsPostNotificationClearAndCancelRemove() {
		long now = System.currentTimeMillis();
		// The third argument is the id that cancelNotification takes, and the fourth is the id the
		// notification is posted under, as checked below.
		services.scheduleNotification(now + 60_000, 0, 7, 42, "daily", "Deal", "Tick", "Play", "", "app_icon", "deal=3");
		services.scheduleNotification(now + 90_000, AlarmManager.INTERVAL_DAY, 8, 43, "daily", "", "", "", "", "", "");
		List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		// Sorted by trigger time so the test does not depend on the shadow list's order.
		scheduled.sort(Comparator.comparingLong(ScheduledAlarm::getTriggerAtMs));
		ScheduledAlarm once = scheduled.get(0);
		// A zero interval gives a one-shot RTC alarm at exactly the given time.
		assertEquals(AlarmManager.RTC, once.getType());
		assertEquals(now + 60_000, once.getTriggerAtMs());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(1).getIntervalMs());

		alarms.fireAlarm(once);
		shadowOf(getMainLooper()).idle();
		Notification posted = notifications.getNotification(42);
		assertEquals("daily", posted.getChannelId());
		assertEquals("Deal", posted.extras.getString(Notification.EXTRA_TITLE));
		// The body is the fourth text argument, Play, not the third.
		assertEquals("Play", posted.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.sfl_notification_icon, posted.getSmallIcon().getResId());
		// A large icon is present when an icon name is given.
		assertNotNull(posted.getLargeIcon());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(SFLLaunchActivity.class.getName(), open.getComponent().getClassName());
		// The extra data travels on the tap intent as the data string extra.
		assertEquals("deal=3", open.getStringExtra("data"));
		services.clearAllNotifications();
		assertEquals(0, notifications.size());
		services.cancelNotification(8);
		// Cancelling id 8 removes the repeating alarm; the fired one-shot is already gone, so none
		// remain.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void channelsAndEnabled() {
		services.createNotificationChannel("daily", "Daily", "New deal", NotificationManager.IMPORTANCE_HIGH);
		assertEquals("New deal", notifications.getNotificationChannels().get(0).getDescription());
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25); // no channel calls before 8.0
		services.deleteNotificationChannel("daily");
		assertFalse(notifications.isChannelDeleted("daily"));
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		services.deleteNotificationChannel("daily");
		assertTrue(notifications.isChannelDeleted("daily"));
		assertTrue(services.areAppNotificationsEnabled());
		notifications.setNotificationsEnabled(false);
		assertFalse(services.areAppNotificationsEnabled());
		notifications.setNotificationsEnabled(true);
		UnityPlayer.currentActivity = null;
		// With no current activity, the enabled check reports false even though notifications are
		// enabled.
		assertFalse(services.areAppNotificationsEnabled());
	}
}
