/*
 * Launches the game's launch activity and follows the banner it adds on first launch: it fades in,
 * opens an address chosen by the device language, then hides, and a second launch does not add it.
 */
package ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import android.app.*;
import android.os.Bundle;
import android.view.*;
import com.cyreno.sflnativeandroidutils.SFLLaunchActivity;
import java.util.Locale;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PromoBannerTest {
	// Only so does Robolectric give the activity a display, which the banner measures.
	private static Activity launch() {
		Bundle display = ActivityOptions.makeBasic().setLaunchDisplayId(ShadowDisplayManager.addDisplay("")).toBundle();
		return Robolectric.buildActivity(SFLLaunchActivity.class, null, display).setup().get();
	}

	// The choreographer is paused: each step draws one frame.
	private static void run(int millis) {
		for (int step = 0; step < millis; step += 10) idleMainLooper(10, MILLISECONDS);
	}

	@Test
	public void firstLaunchShowsFadingBannerOpeningLanguageAddress() {
		ShadowChoreographer.setPaused(true);
		Activity game = launch();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The banner is the child added after the views the activity already has, so the count
		// taken now is its index.
		int views = content.getChildCount();
		idleMainLooper(1000, MILLISECONDS);
		View banner = content.getChildAt(views);
		// After the first second the banner is present but fully transparent, and 2000 ms more
		// fade it to opaque.
		assertEquals(0f, banner.getAlpha(), 0.01f);
		run(2000);
		assertEquals(1f, banner.getAlpha(), 0.01f);
		String[] addresses = {"uk", "https://first-mirror.example/", "zh", "https://second-mirror.example/", "en", "https://main-mirror.example/"};
		// Each language code is set as the default locale before the click, and the click opens
		// the address paired with it.
		for (int i = 0; i < addresses.length; i += 2) {
			Locale.setDefault(new Locale(addresses[i]));
			banner.performClick();
			assertEquals(addresses[i + 1], shadowOf(game).getNextStartedActivity().getDataString());
		}
		// 3000 ms later the banner is gone.
		run(3000);
		assertEquals(View.GONE, banner.getVisibility());

		content = launch().findViewById(android.R.id.content);
		views = content.getChildCount();
		// A second launch adds no view within 5 seconds.
		idleMainLooper(5000, MILLISECONDS);
		assertEquals(views, content.getChildCount());
	}
}
