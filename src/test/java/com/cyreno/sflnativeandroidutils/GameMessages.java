/*
 * A test helper that filters the UnityPlayer log tag for messages addressed to one target, and
 * pumps the main looper while it waits for one.
 */
package com.cyreno.sflnativeandroidutils;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowLog;

/** Reads the game-message log that the UnityPlayer stand-in writes ("object method text"). */
public final class GameMessages {
	/** Texts sent so far to target, e.g. "GameManager LaunchURL". */
	public static List<String> to(String target) {
		List<String> texts = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
			// Matches the target followed by a space and keeps the rest; for the target
			// GameManager LaunchURL and the message GameManager LaunchURL x, the text is x.
			if (item.msg.startsWith(target + " ")) texts.add(item.msg.substring(target.length() + 1));
		}
		return texts;
	}

	/** The newest text sent to target, waiting for one. */
	public static String await(String target) throws InterruptedException {
		until(() -> !to(target).isEmpty());
		List<String> texts = to(target);
		// Returns null only when the wait ran out with no message.
		return texts.isEmpty() ? null : texts.get(texts.size() - 1);
	}

	/** Runs the main looper until done holds, at most 10 s. */
	public static void until(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			// At most 1000 rounds of idling plus a 10 ms sleep, about 10 s in all; a timeout
			// returns quietly.
			shadowOf(getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
