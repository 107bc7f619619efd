/*
 * Tests the static SFLUtils helpers, which take no context and must find the running
 * SFLLaunchActivity themselves. They cover preferences, the string encoding used for the engine,
 * country and device checks, permissions, settings screens, the advertising id, the crash hook and
 * the image size arithmetic. Robolectric shadows supply the telephony, package, display and
 * settings state that each helper reads.
 */
package com.cyreno.sflnativeandroidutils;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static com.cyreno.sflnativeandroidutils.SFLUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.*;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import com.unity3d.player.UnityPlayer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class SFLUtilsTest {
	/**
	 * Built and set up for each test instance before any test body runs; every helper below works
	 * against this activity.
	 */
	private final Activity game = Robolectric.buildActivity(SFLLaunchActivity.class).setup().get();

	@Test
	public void preferences() {
		SetDefaultSharedPreferencesString("player", "Zoë");
		SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(game);
		assertEquals("Zoë", defaults.getString("player", null));
		ClearDefaultSharedPreferences();
		assertTrue(defaults.getAll().isEmpty());
		game.getSharedPreferences("MWSolitaire", 0).edit().putString("name", "Zoë").commit();
		// The getter returns the stored value encoded, not as typed; the expected text is the
		// encoder's exact output, including its trailing newline.
		assertEquals("Wm/Dqw==\n", GetSharedPreferencesStringSanitized("MWSolitaire", "name"));
		ClearSharedPreferences("MWSolitaire");
		// After the file is cleared, the getter returns null rather than an encoded empty string.
		assertNull(GetSharedPreferencesStringSanitized("MWSolitaire", "name"));
	}

	@Test
	public void textRoundTripBadInputEmpty() {
		// Non-ASCII letters, a symbol and over 76 characters of text, so the round trip must
		// survive multi-byte UTF-8 and any line wrapping the encoder adds.
		String text = "Zoë ♠ " + "Base64 wraps at 76 ".repeat(6);
		assertEquals(text, DecodeStringFromUnity(EncodeStringForUnity(text)));
		// Input that cannot be decoded gives an empty string instead of an exception, and encoding
		// null also gives an empty string.
		assertEquals("", DecodeStringFromUnity("A"));
		assertEquals("", EncodeStringForUnity(null));
	}

	@Test
	public void deviceFacts() {
		ShadowTelephonyManager phone = shadowOf(game.getSystemService(TelephonyManager.class));
		// The locale's country is CA, the SIM's is fr and the network's is de, so each result
		// below shows which source won.
		Locale.setDefault(Locale.CANADA);
		phone.setSimCountryIso("fr");
		phone.setNetworkCountryIso("de");
		// The SIM country wins and comes back upper-cased; passing true skips the phone and takes
		// the locale's country.
		assertEquals("FR", GetUserCountryCode());
		assertEquals("CA", GetUserCountryCode(true));
		phone.setSimCountryIso("");
		// An empty SIM country falls through to the network country.
		assertEquals("DE", GetUserCountryCode());
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		// A CDMA phone skips the network country as well, leaving the locale's CA.
		assertEquals("CA", GetUserCountryCode());

		assertFalse(GetUserAgentString().isEmpty());
		assertEquals(34, GetTargetSDKVersion());
		// Resetting the static currentWindowInsets makes the expected value the text of the decor
		// view's current root insets.
		currentWindowInsets = null;
		assertEquals(game.getWindow().getDecorView().getRootWindowInsets().toString(), GetWindowInsets());
		assertFalse(HasPermission(POST_NOTIFICATIONS));
		shadowOf(game).grantPermissions(POST_NOTIFICATIONS);
		assertTrue(HasPermission(POST_NOTIFICATIONS));
		ShadowPackageManager packages = shadowOf(game.getPackageManager());
		// Without a rationale flag for the camera permission, ShouldAskForPermission is false;
		// setting the flag makes it true.
		assertFalse(ShouldAskForPermission(CAMERA));
		packages.setShouldShowRequestPermissionRationale(CAMERA, true);
		assertTrue(ShouldAskForPermission(CAMERA));

		assertFalse(IsRunningOnChromeOS());
		// The device name alone or the android.hardware.type.pc feature alone each makes
		// IsRunningOnChromeOS true.
		ShadowBuild.setDevice("eve_cheets");
		assertTrue(IsRunningOnChromeOS());
		ShadowBuild.setDevice("generic");
		packages.setSystemFeature("android.hardware.type.pc", true);
		assertTrue(IsRunningOnChromeOS());
		assertFalse(isDeviceGo());
		// The android.hardware.ram.low feature alone makes isDeviceGo true.
		packages.setSystemFeature("android.hardware.ram.low", true);
		assertTrue(isDeviceGo());
		assertFalse(IsSoftNavigationBar());
		// Raising the display's real height to 2000 makes the helper report a soft navigation bar.
		shadowOf(game.getWindowManager().getDefaultDisplay()).setRealHeight(2000);
		assertTrue(IsSoftNavigationBar());

		ContentResolver settings = game.getContentResolver();
		assertFalse(IsDontKeepActivitiesOn());
		// Robolectric, unlike a device, does not send this System read on to Global.
		Settings.System.putInt(settings, Settings.Global.ALWAYS_FINISH_ACTIVITIES, 1);
		assertTrue(IsDontKeepActivitiesOn());
		// With neither secure setting present, the id is null and ad tracking reads as not
		// limited; storing advertising_id and limit_ad_tracking 1 flips both.
		assertNull(GetAmazonAdvertisingID());
		assertFalse(GetAmazonLimitAdTrackingPreference());
		Settings.Secure.putString(settings, "advertising_id", "ad-1");
		Settings.Secure.putInt(settings, "limit_ad_tracking", 1);
		assertEquals("ad-1", GetAmazonAdvertisingID());
		assertTrue(GetAmazonLimitAdTrackingPreference());
	}

	@Test
	public void settingsScreens() {
		// Each Open call starts exactly one activity, and getNextStartedActivity takes them off in
		// the order they were started.
		OpenAppNotificationsPage();
		Intent page = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, page.getAction());
		assertEquals(game.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
		OpenAppSettingsPage();
		page = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
		assertEquals("package:" + game.getPackageName(), page.getDataString());
		OpenDeveloperOptionsScreen();
		page = shadowOf(game).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, page.getAction());
		// The flags are compared with equals, so FLAG_ACTIVITY_NO_HISTORY must be the only flag
		// set.
		assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, page.getFlags());
	}

	@Test
	public void advertisingId() {
		RequestDeviceAdvertisingId();
		// The request sends one empty message to "AnalyticsManager OnDeviceAdvertisingId". With an
		// activity present, the id getter gives an empty string and ad tracking counts as limited.
		assertEquals(Arrays.asList(""), GameMessages.to("AnalyticsManager OnDeviceAdvertisingId"));
		assertEquals("", GetDeviceAdvertisingId());
		assertTrue(IsLimitAdTrackingEnabled());
		// With no current activity, the getters give null and false instead of failing.
		UnityPlayer.currentActivity = null;
		assertNull(GetDeviceAdvertisingId());
		assertFalse(IsLimitAdTrackingEnabled());
	}

	@Test
	public void debugCrashOnUiThread() throws Exception {
		// DebugCrashApp is called from a plain thread, and the exception appears only when the
		// main looper runs, so the crash is posted to the UI thread.
		Thread engine = new Thread(SFLUtils::DebugCrashApp);
		engine.start();
		engine.join();
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> shadowOf(getMainLooper()).idle());
	}

	@Test
	public void imageMath() {
		// 1000 over 300 is about 3.33, which rounds up to the power of two 4; equal sizes give 1,
		// and a target of -1 makes 100 round up to 128.
		assertEquals(4, GetResampleFactor(1000, 300));
		assertEquals(1, GetResampleFactor(300, 300));
		assertEquals(128, GetResampleFactor(100, -1));
		// 0 gives 1, an exact power such as 2048 stays, and 2049 goes up to 4096.
		assertEquals(1, RoundUpToNextPowerOf2(0));
		assertEquals(128, RoundUpToNextPowerOf2(100));
		assertEquals(2048, RoundUpToNextPowerOf2(2048));
		assertEquals(4096, RoundUpToNextPowerOf2(2049));
	}
}
