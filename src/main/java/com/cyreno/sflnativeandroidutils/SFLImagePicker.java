/*
 * A fragment with no view that opens the system image chooser and handles the picked image. It
 * decodes the image on a background thread and scales it down when either side exceeds a limit
 * derived from the screen. It then saves a PNG in app-private storage and reports the result to
 * the Unity object GameManager. Show adds the fragment, onCreate opens the chooser, and
 * onActivityResult does the work and removes the fragment. maxSize and outputFileName go into the
 * saved state so a recreated fragment can still finish.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SFLImagePicker extends Fragment
{
	private static final String TAG = "customimagepicker";
	/**
	 * Checked in onActivityResult to tell the chooser's result from any other.
	 */
	private static final int REQUEST_CODE = 1;
	private String title;
	private int maxSize;
	private String outputFileName;

	private void DismissImagePicker()
	{
		FragmentManager fragManager = getActivity().getFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		transaction.remove(this);
		transaction.commit();
	}

	private void DoShowImagePicker()
	{
		Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pickIntent.setType("image/*");
		Intent chooserIntent = Intent.createChooser(pickIntent, title);
		startActivityForResult(chooserIntent, REQUEST_CODE);
	}

	private static void SendImagePickedFailedMessage(String failReason)
	{
		UnityPlayer.UnitySendMessage("GameManager", "OnImagePickerFailed", failReason);
	}

	private void SendImagePickedSuccessMessage(String originalFilePath, String croppedFilePath)
	{
		// Both paths travel in one message joined by ",-,", so the receiver has to split on that
		// separator.
		UnityPlayer.UnitySendMessage("GameManager", "OnImagePickerSucceeded", originalFilePath
			+ ",-," + croppedFilePath);
	}

	public static void Show(String title, int backgroundColor, String croppingFileName)
	{
		Activity currentActivity = SFLUtils.GetCurrActivity();
		if (currentActivity == null)
		{
			SendImagePickedFailedMessage("Failed to open the picker");
			return;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		SFLImagePicker imagePicker = new SFLImagePicker();
		imagePicker.title = title;
		// Uses the larger screen side so the same limit applies in portrait and landscape.
		imagePicker.maxSize = SFLUtils.RoundUpToNextPowerOf2(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels));
		imagePicker.outputFileName = croppingFileName;
		Bundle bundle = new Bundle();
		bundle.putInt("maxSize", imagePicker.maxSize);
		bundle.putString("outputFileName", imagePicker.outputFileName);
		imagePicker.setArguments(bundle);

		FragmentManager fragManager = currentActivity.getFragmentManager();
		FragmentTransaction transaction = fragManager.beginTransaction();
		// Adding the fragment triggers its onCreate, which opens the chooser.
		transaction.add(imagePicker, TAG);
		transaction.commit();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A result for another request code only removes the fragment; Unity gets no message.
		if (requestCode != REQUEST_CODE)
		{
			DismissImagePicker();
			return;
		}
		else if (resultCode != Activity.RESULT_OK || data == null)
		{
			SendImagePickedFailedMessage("Failed to pick the image");
			DismissImagePicker();
			return;
		}

		final Uri uri = data.getData();
		// The application context is taken now because the fragment is removed at the end of this
		// method, before the background work finishes.
		final Context context = getActivity().getApplicationContext();
		AsyncTask.execute(new Runnable()
		{
			@Override
			public void run()
			{
				InputStream inputStream = null;
				try
				{
					inputStream = context.getContentResolver().openInputStream(uri);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first decode only reads the image size; the stream is then reopened
					// because that pass consumed it.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(inputStream, null, options);
					inputStream.close();
					inputStream = context.getContentResolver().openInputStream(uri);

					Bitmap bitmap;
					// Only images with a side above maxSize are subsampled; smaller ones are
					// decoded at full size.
					if (options.outWidth > maxSize || options.outHeight > maxSize)
					{
						// Resample the image since it is too big
						options.inSampleSize = SFLUtils.GetResampleFactor(Math.max(options.outWidth, options.outHeight), maxSize);
						// Must be reset, or the second decode would again return only bounds and
						// no bitmap.
						options.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeStream(inputStream, null, options);
					}
					else
					{
						bitmap = BitmapFactory.decodeStream(inputStream);
					}

					inputStream.close();
					// decodeStream returns null for data it cannot decode, and that case is
					// reported as a missing image.
					if (bitmap == null)
					{
						SendImagePickedFailedMessage("Failed to find the image");
						return;
					}

					// Writes under outputFileName in app-private storage, replacing any earlier
					// file of that name; getFileStreamPath then gives that file's path.
					FileOutputStream fileOutputStream = context.openFileOutput(outputFileName, Context.MODE_PRIVATE);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					fileOutputStream.close();
					File file = context.getFileStreamPath(outputFileName);
					// The original is reported as the path part of the picked URI, which for a
					// content URI need not be a file system path.
					SendImagePickedSuccessMessage(uri.getPath(), file.getPath());
				}
				catch (FileNotFoundException e)
				{
					Log.e("SFLImagePicker", "FileNotFoundException: ", e);
					SendImagePickedFailedMessage("Failed to find the image");
				}
				catch (IOException e)
				{
					Log.e("SFLImagePicker", "IOException: ", e);
					SendImagePickedFailedMessage("Failed to copy the image");
				}
				catch (OutOfMemoryError e)
				{
					// Catching OutOfMemoryError turns a very large image into a failure message
					// instead of an uncaught error on the worker thread.
					Log.e("SFLImagePicker", "OutOfMemoryError: ", e);
					SendImagePickedFailedMessage("Image was too large!");
				}
				finally
				{
					// Covers the paths that return or throw before the explicit close calls.
					try { if (inputStream != null) inputStream.close(); } catch (IOException e) {}
				}
			}
		});

		// Removing the fragment right away does not stop the background work, which uses only the
		// captured context and URI and the fragment's two fields.
		DismissImagePicker();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only maxSize and outputFileName are restored after recreation. The chooser opened before
		// then is still up, and its result comes to the recreated fragment.
		if (savedInstanceState != null)
		{
			maxSize = savedInstanceState.getInt("maxSize", maxSize);
			outputFileName = savedInstanceState.getString("outputFileName", outputFileName);
		}
		else
			DoShowImagePicker();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// title is not saved because the chooser is already open by the time the fragment can be
		// recreated.
		outState.putInt("maxSize", maxSize);
		outState.putString("outputFileName", outputFileName);
		super.onSaveInstanceState(outState);
	}
}
