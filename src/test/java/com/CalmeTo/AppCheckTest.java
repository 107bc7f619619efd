/*
 * Robolectric tests of AppCheck's launch counting: a toast appears from the third launch on, and
 * its text depends on the default locale.
 */
package com.CalmeTo;

import static org.junit.Assert.*;
import android.content.Context;
import com.cyreno.sflnativeandroidutils.SFLLaunchActivity;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppCheckTest {
	@Test
	public void noticeFromTheThirdLaunchOn() {
		for (int launch = 1; launch <= 4; launch++) {
			Robolectric.buildActivity(SFLLaunchActivity.class).setup();
			// The expected cumulative counts for launches 1 to 4 are 0, 0, 1, 2, because each
			// launch from the third on adds one toast.
			assertEquals(Math.max(0, launch - 2), ShadowToast.shownToastCount());
		}
	}

	@Test
	public void russianAndUkrainianShareNotice() {
		Context context = RuntimeEnvironment.getApplication();
		// These two calls use up the silent launches, so every call in the loop shows a toast.
		AppCheck.checkLaunchCount(context);
		AppCheck.checkLaunchCount(context);
		String[] notices = {"ru", "uk", "en"};
		for (int i = 0; i < 3; i++) {
			Locale.setDefault(new Locale(notices[i]));
			AppCheck.checkLaunchCount(context);
			notices[i] = ShadowToast.getTextOfLatestToast();
		}
		assertEquals(notices[0], notices[1]);
		assertNotEquals(notices[0], notices[2]);
	}
}
