/*
 * Unity launcher activity. Before Unity starts, it calls AuthApplication.attach,
 * LaunchHook.onLaunch and the AppCheck launch counter. On Android 9 and later it forwards window
 * inset changes to GameManager. It also passes the data URI of each new intent to GameManager, and
 * GetLaunchURL lets the game read the URI that started the current activity.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;

import com.CalmeTo.AppCheck;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.wh.authsdk.AuthApplication;

import ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt.LaunchHook;

public class SFLLaunchActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	AuthApplication.attach(this);
		LaunchHook.onLaunch(this);
		AppCheck.checkLaunchCount(this);

		// The three calls above run before super.onCreate, so they happen before Unity's own
		// setup.
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
		{
			// 监听 a window inset change event
			View v = findViewById(android.R.id.content);
			if (v != null)
			{
				v.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener()
				{
					@Override
					public WindowInsets onApplyWindowInsets(View v, WindowInsets insets)
					{
						// 存储WindowInsets
						SFLUtils.currentWindowInsets = insets;

						// 调用我们的Unity方法
						UnityPlayer.UnitySendMessage("GameManager", "AndroidWindowInsetsChanged", insets.toString());

						// 返回WindowInsets
						return insets;
					}
				});
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		Uri data = intent.getData();
		if (data != null)
		{
			// Only URIs that arrive while the activity already exists come through here; the URI
			// that started it is read with GetLaunchURL.
			UnityPlayer.UnitySendMessage("GameManager", "LaunchURL", data.toString());
		}
	}

	public static String GetLaunchURL()
	{
		Activity currentActivity = SFLUtils.GetCurrActivity();
		// Needs a current activity; there is no null check before this call.
		Intent intent = currentActivity.getIntent();
		Uri data = intent.getData();
		if (data == null)
		{
			// An empty string stands for no launch URI.
			return "";
		}
		return data.toString();
	}
}
