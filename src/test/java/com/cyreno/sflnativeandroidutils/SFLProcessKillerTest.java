/*
 * Drives SFLProcessKiller through an activity's pause and resume cycle, moving the main looper's
 * clock forward to see when the process is killed. With a delay of 0, the process is left alone
 * even after an hour paused. With a delay of 30 seconds, a resume at 29 seconds stops the kill. A
 * later pause that lasts the full 30 seconds finishes every activity and kills the process.
 */
package com.cyreno.sflnativeandroidutils;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.*;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import android.app.Activity;
import android.os.Process;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SFLProcessKillerTest {
	@Test
	public void killsAfterIdleUnlessResumedOrZero() {
		ActivityController<Activity> main = Robolectric.buildActivity(Activity.class).setup();
		new SFLProcessKiller(main.get(), 0, false);
		main.pause();
		// An hour of looper time while paused: with delay 0 the activity must still not be
		// finishing.
		idleMainLooper(3600, SECONDS);
		assertFalse(main.get().isFinishing());
		main.resume();

		new SFLProcessKiller(main.get(), 30, true);
		// A second activity, set up and then paused, shows that the kill also finishes activities
		// other than the one handed to the killer.
		ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup().pause();
		main.pause();
		idleMainLooper(29, SECONDS);
		main.resume();
		idleMainLooper(60, SECONDS);
		// The resume at 29 seconds must leave no "Process kill task" log line, even after 60 more
		// seconds.
		assertTrue(ShadowLog.getLogsForTag("SFLProcessKiller").stream().noneMatch(log -> log.msg.startsWith("Process kill task")));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		main.pause();
		idleMainLooper(30, SECONDS);
		assertTrue(main.get().isFinishing());
		assertTrue(other.get().isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
