/*
 * Tests what SFLLaunchActivity does on launch: it registers itself as UnityPlayer's current
 * activity, records a check preference, forwards window insets and launch links to GameManager,
 * and exposes the latest link.
 */
package com.cyreno.sflnativeandroidutils;

import static org.junit.Assert.*;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.view.WindowInsets;
import com.unity3d.player.UnityPlayer;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SFLLaunchActivityTest {
	@Test
	public void launchHooksAndInsets() throws Exception {
		SFLLaunchActivity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();
		assertSame(game, UnityPlayer.currentActivity);
		// The launch writes exactly one entry into the check preferences file.
		assertEquals(1, game.getSharedPreferences("check", 0).getAll().size());
		WindowInsets insets = new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 24, 0, 48)).build();
		game.findViewById(android.R.id.content).dispatchApplyWindowInsets(insets);
		// Insets reach the game as their toString text, and the same text is cached for
		// GetWindowInsets.
		assertEquals(insets.toString(), GameMessages.await("GameManager AndroidWindowInsetsChanged"));
		assertEquals(insets.toString(), SFLUtils.GetWindowInsets());
	}

	@Test
	public void linksAndGetLaunchURL() {
		ActivityController<SFLLaunchActivity> game = Robolectric.buildActivity(SFLLaunchActivity.class, link(1)).setup();
		assertEquals("solitaire://deal/1", SFLLaunchActivity.GetLaunchURL());
		game.newIntent(link(2)).newIntent(link(3));
		// The first link, from the launching intent, is only readable through GetLaunchURL; it is
		// not sent as a message, while later intents are.
		assertEquals(Arrays.asList("solitaire://deal/2", "solitaire://deal/3"), GameMessages.to("GameManager LaunchURL"));
		assertEquals("solitaire://deal/3", SFLLaunchActivity.GetLaunchURL());
		game.newIntent(new Intent(Intent.ACTION_MAIN));
		assertEquals(2, GameMessages.to("GameManager LaunchURL").size());
		// An intent without data sends nothing but clears the stored link to an empty string.
		assertEquals("", SFLLaunchActivity.GetLaunchURL());
	}

	private static Intent link(int deal) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("solitaire://deal/" + deal));
	}
}
