/*
 * Shows a nickname entry dialog from its own activity and reports the result to the Unity object
 * GameManager. Show stores the texts in static fields and starts the activity, and onResume builds
 * the dialog. The confirm button, the cancel button and the back key each send one message, then
 * dismiss the dialog and finish the activity. The static showing flag blocks a second Show while a
 * dialog is up; it is cleared in onPause and on dismissal and set again in onResume.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.EditText;

import com.unity3d.player.UnityPlayer;

public class SFLNicknameDialog extends Activity
{
	private static final String TAG = "SFLNicknameDialog";

	private static String title;
	private static String message;
	private static String hintText;
	private static String cancelText;
	private static String confirmText;
	private static String prevNickname;
	/**
	 * Shared by every instance and by Show; it is false while the activity is paused, so a Show
	 * call at that time starts another activity.
	 */
	private static boolean showing;

	private AlertDialog alertDialog = null;
	private EditText editText = null;
	/**
	 * Delay in milliseconds between the dialog closing and finish().
	 */
	private final int DELAY_BEFORE_ACTIVITY_FINISH_MILLIS = 100;

	private void DismissDialogAndFinishActivity()
	{
		showing = false;
		editText = null;
		if (alertDialog == null)
		{
			finish();
		}
		else
		{
			// Finish the activity a short delay after the dialog has been dismissed
			alertDialog.setView(null);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// A Handler built without a looper uses the current thread's looper, here the
					// UI thread on which onDismiss runs.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							finish();
						}
					}, DELAY_BEFORE_ACTIVITY_FINISH_MILLIS);
				}
			});
			alertDialog.dismiss();
			// Set to null so onDestroy does not dismiss the same dialog again.
			alertDialog = null;
		}
	}

	public static void SendNicknameCancelledMessage()
	{
		UnityPlayer.UnitySendMessage("GameManager", "OnNicknameDialogCancelled", "");
	}

	public static void SendNicknameConfirmedMessage(String nickname)
	{
		UnityPlayer.UnitySendMessage("GameManager", "OnNicknameDialogConfirmed", SFLUtils.EncodeStringForUnity(nickname));
	}

	public static void Show(String dialogTitle, String dialogMsg, String nicknameHintText, String cancelBtnText, String confirmBtnText, String currNick)
	{
		// A call while a dialog is up is ignored, and Unity gets no message for it.
		if (showing)
			return;

		showing = true;
		title = dialogTitle;
		message = dialogMsg;
		hintText = nicknameHintText;
		cancelText = cancelBtnText;
		confirmText = confirmBtnText;
		// A null currNick leaves prevNickname as the last call set it, since the static field is
		// not reset; an empty decoded nickname falls back to showing the hint.
		if (currNick != null)
		{
			prevNickname = SFLUtils.DecodeStringFromUnity(currNick);
			if (prevNickname.length() == 0)
				prevNickname = null;
		}
		Intent intent = new Intent(SFLUtils.GetContext(), SFLNicknameDialog.class);
		SFLUtils.GetContext().startActivity(intent);
	}

	private void ShowDialog()
	{
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		editText = new EditText(alertBuilder.getContext());
		editText.setInputType(InputType.TYPE_CLASS_TEXT);
		// Input is capped at 30 characters, and the confirmed text is also trimmed, so leading and
		// trailing spaces never reach Unity.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(30) });
		if (prevNickname != null)
		{
			editText.setText(prevNickname);
			editText.setSelection(prevNickname.length());
		}
		else
		{
			editText.setHint(hintText);
		}
		alertBuilder.setView(editText);

		alertBuilder.setPositiveButton(confirmText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// editText is read before DismissDialogAndFinishActivity sets it to null.
				SendNicknameConfirmedMessage(editText.getText().toString().trim());
				DismissDialogAndFinishActivity();
			}
		});

		alertBuilder.setNegativeButton(cancelText, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				SendNicknameCancelledMessage();
				DismissDialogAndFinishActivity();
			}
		});

		alertDialog = alertBuilder.create();
		// Touches outside do not close the dialog, so a user can close it only through a button or
		// the back key, and each of these sends a message.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK)
				{
					// Acts only on a key release that was not cancelled, so a single press sends
					// one cancel message.
					if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled())
					{
						SendNicknameCancelledMessage();
						DismissDialogAndFinishActivity();
						return true;
					}
				}
				return false;
			}
		});

		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfl_nickname_dialog_layout);
		editText = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Cleared while the activity is paused, so a Show call during that time is not blocked.
		showing = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// A null editText means no dialog exists yet, so it is built here. Every resume restores
		// the flag.
		if (editText == null)
			ShowDialog();
		showing = true;
	}

	@Override
	protected void onDestroy()
	{
		// A dialog still up goes with its activity, as on recreation; the new activity builds its own.
		if (alertDialog != null)
			alertDialog.dismiss();
		super.onDestroy();
	}
}
