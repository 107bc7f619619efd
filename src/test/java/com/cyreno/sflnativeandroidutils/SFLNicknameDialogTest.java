/*
 * Tests SFLNicknameDialog, an activity that Show starts from the game; it hosts an alert dialog
 * with a text field and reports a confirm or a cancel to GameManager.
 */
package com.cyreno.sflnativeandroidutils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.view.KeyEvent;
import android.widget.EditText;
import java.time.Duration;
import java.util.Arrays;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SFLNicknameDialogTest {
	private final Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();
	private Activity host;

	private AlertDialog show(String currentNickname) {
		SFLNicknameDialog.Show("Name", "Pick one", "Player", "No", "Yes", currentNickname);
		// Show only starts the activity, so the test builds it from the started intent to reach
		// the dialog.
		host = Robolectric.buildActivity(SFLNicknameDialog.class, shadowOf(game).getNextStartedActivity()).setup().get();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText field(AlertDialog dialog) {
		return (EditText) shadowOf(dialog).getView();
	}

	@Test
	public void confirmSendsTrimmedNameSecondShowDropped() {
		AlertDialog dialog = show("");
		assertEquals("Name", shadowOf(dialog).getTitle());
		assertEquals("Pick one", shadowOf(dialog).getMessage());
		assertEquals("Player", field(dialog).getHint().toString());
		SFLNicknameDialog.Show("Again", "", "", "", "", null);
		// A second Show while the dialog is open starts no activity.
		assertNull(shadowOf(game).getNextStartedActivity());
		field(dialog).setText("  Zoë  ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling 200 ms of main-looper time lets any delayed work after the click run.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
		// Surrounding spaces are trimmed, and the name is sent encoded with EncodeStringForUnity.
		assertEquals(Arrays.asList(SFLUtils.EncodeStringForUnity("Zoë")), GameMessages.to("GameManager OnNicknameDialogConfirmed"));
		assertTrue(host.isFinishing());
	}

	@Test
	public void cancelAndBackSendCancelled() {
		// The current nickname is passed in encoded and shown decoded in the field.
		AlertDialog dialog = show(SFLUtils.EncodeStringForUnity("Ann"));
		assertEquals("Ann", field(dialog).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();
		dialog = show(null);
		// With a null current nickname, the field still shows Ann from the earlier dialog.
		assertEquals("Ann", field(dialog).getText().toString());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The negative button and the back key each send an empty cancel text.
		assertEquals(Arrays.asList("", ""), GameMessages.to("GameManager OnNicknameDialogCancelled"));
		assertFalse(dialog.isShowing());
	}
}
