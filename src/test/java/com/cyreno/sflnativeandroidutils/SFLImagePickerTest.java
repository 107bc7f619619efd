/*
 * Drives SFLImagePicker through Robolectric. Show starts a chooser that wraps ACTION_PICK, and a
 * result with a content Uri is decoded, saved under the files folder and reported to GameManager.
 * A cancel, or having no activity, reports a failure instead.
 */
package com.cyreno.sflnativeandroidutils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.net.Uri;
import com.unity3d.player.UnityPlayer;
import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SFLImagePickerTest {
	private final Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();

	private Intent show(String file) {
		ShadowLog.clear();
		SFLImagePicker.Show("Pick", 0, file);
		// Idling runs whatever Show posted to the main looper before the started activity is read.
		shadowOf(getMainLooper()).idle();
		Intent chooser = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
		return chooser;
	}

	private String pick(int width, int height, String file) throws Exception {
		Intent chooser = show(file);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The Uri path differs by width, so each pick reads its own bitmap stream.
		Uri photo = Uri.parse("content://media/images/" + width);
		shadowOf(game.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
		File saved = game.getFileStreamPath(file);
		// The success message joins the source path, a dash and the saved file path with commas.
		assertEquals(photo.getPath() + ",-," + saved, GameMessages.await("GameManager OnImagePickerSucceeded"));
		Bitmap image = BitmapFactory.decodeFile(saved.getPath());
		// Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this checks the output format
		// whatever the file name is.
		return new String(Files.readAllBytes(saved.toPath()), 1, 3) + " " + image.getWidth() + "x" + image.getHeight();
	}

	@Test
	public void savedAsPngSubsampledWhenTooLarge() throws Exception {
		assertEquals(470, game.getResources().getDisplayMetrics().heightPixels); // so at most 512 px
		assertEquals("PNG 500x300", pick(500, 300, "small.png"));
		// 1100x600 is over the 512 limit even at half size, 550 wide, so it is subsampled by 4:
		// 1100/4 = 275 and 600/4 = 150.
		assertEquals("PNG 275x150", pick(1100, 600, "large.png"));
	}

	@Test
	public void cancelOrNoActivityFails() throws Exception {
		shadowOf(game).receiveResult(show("x.png"), Activity.RESULT_CANCELED, null);
		assertEquals("Failed to pick the image", GameMessages.await("GameManager OnImagePickerFailed"));
		ShadowLog.clear();
		// With no current activity, Show fails at once without idling the looper, so the message
		// is read directly.
		UnityPlayer.currentActivity = null;
		SFLImagePicker.Show("Pick", 0, "x.png");
		assertEquals("Failed to open the picker", GameMessages.to("GameManager OnImagePickerFailed").get(0));
	}
}
