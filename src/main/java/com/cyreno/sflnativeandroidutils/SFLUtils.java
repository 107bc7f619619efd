/*
 * Static helpers for a Unity Android plugin. Every context and activity comes from
 * UnityPlayer.currentActivity. Some methods return early when that is null, while others use it
 * directly and throw. Strings read from preferences are handed to Unity Base64-encoded as UTF-8,
 * and the matching decoder turns Unity's strings back. The remaining helpers read device settings
 * and features, open system settings screens, and keep the advertising ID and the
 * limit-ad-tracking flag in static fields that RequestDeviceAdvertisingId resets and reports to
 * Unity.
 */
package com.cyreno.sflnativeandroidutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class SFLUtils {

    private static String deviceAdvertisingID = "";
    private static boolean limitAdTrackingEnabled = false;
    /**
     * Cached by GetWindowInsets once it is non-null and not refreshed there afterwards; it is
     * public, so other code can replace it.
     */
    public static WindowInsets currentWindowInsets;

    private static final String TAG = "SFLUtils";

    public static void ClearDefaultSharedPreferences() {
        if (GetContext() == null) {
            return;
        }
        // commit() writes synchronously, so the clear is on disk when this returns.
        PreferenceManager.getDefaultSharedPreferences(GetContext()).edit().clear().commit();
    }

    public static void ClearSharedPreferences(String prefsName) {
        if (GetContext() == null) {
            return;
        }
        GetContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static void DebugCrashAndroidApp() {
        Log.e(TAG, "DebugCrashAndroidApp() called. Forcing an index out of bounds crash.");
        // Index 100 of a one-element array throws ArrayIndexOutOfBoundsException, so the following
        // log line never runs.
        int crashValue = new int[]{0}[100];
        Log.e(TAG, "Index out of bounds crash: " + crashValue);
    }

    public static void DebugCrashApp() {
        Log.e(TAG, "DebugCrashApp() called on Android.");
        // Posts to the UI thread so the exception is thrown there rather than on the caller's
        // thread; a null current activity throws here instead.
        GetCurrActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                DebugCrashAndroidApp();
            }
        });
    }

    public static String DecodeStringFromUnity(String encodedString) {
        String result = "";
        try {
            // Malformed Base64 input or null throws, is caught and logged, and the method returns
            // the empty string.
            byte[] data = Base64.decode(encodedString, Base64.DEFAULT);
            result = new String(data, "UTF8");
        }
        catch (Exception e) {
            Log.e(TAG, "Exception while decoding string from Unity: " + encodedString, e);
        }
        return result;
    }

    public static String EncodeStringForUnity(String normalString) {
        String result = "";
        try {
            // DEFAULT inserts newlines every 76 output characters and at the end, so the result
            // carries line breaks; null input is caught and gives the empty string.
            result = Base64.encodeToString(normalString.getBytes("UTF8"), Base64.DEFAULT);
        }
        catch (Exception e) {
            Log.e(TAG, "Exception while encoding string for Unity: " + normalString, e);
        }
        return result;
    }

    public static String GetAmazonAdvertisingID() {
        String result;
        try {
            // Any failure, including a null context, yields null rather than an exception.
            result = Settings.Secure.getString(GetContext().getApplicationContext().getContentResolver(), "advertising_id");
        }
        catch (Throwable t) {
            result = null;
        }
        return result;
    }

    public static boolean GetAmazonLimitAdTrackingPreference() {
        boolean optOutEnabled = false;
        try {
            // Only a missing setting is caught, giving false; a null context still throws.
            optOutEnabled = Settings.Secure.getInt(GetContext().getApplicationContext().getContentResolver(), "limit_ad_tracking") != 0;
        }
        catch (Settings.SettingNotFoundException e) {
            // ignored
        }
        return optOutEnabled;
    }

    public static Context GetContext() {
        // Null until Unity has set a current activity, which is why many helpers check it first.
        return UnityPlayer.currentActivity;
    }

    public static Activity GetCurrActivity() {
        return UnityPlayer.currentActivity;
    }

    public static String GetDeviceAdvertisingId() {
        if (GetContext() == null) {
            return null;
        }
        return deviceAdvertisingID;
    }

    /**
     * Halves the width until it fits and doubles the factor each time; for example, width 1000 and
     * max 256 go 500 (2), then 250 (4), giving 4. The zero check ends the loop when the width
     * reaches 0.
     */
    public static int GetResampleFactor(int width, int maxAllowedSize) {
        int factor = 1;
        while (width > maxAllowedSize && width != 0) {
            width = width/2;
            factor = factor*2;
        }
        return factor;
    }

    public static SharedPreferences GetSharedPreferences(String prefsName) {
        if (GetContext() == null) {
            return null;
        }
        return GetContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String GetSharedPreferencesStringSanitized(String prefsName, String prefsKey) {
        SharedPreferences prefs = GetSharedPreferences(prefsName);
        String result = null;
        if (prefs != null) {
            // A missing key or no context gives null; otherwise the value is encoded for Unity.
            result = prefs.getString(prefsKey, null);
        }
        if (result != null) {
            result = EncodeStringForUnity(result);
        }
        return result;
    }

    public static int GetTargetSDKVersion() {
        // Starts from the device SDK level, so a failed package lookup returns that instead.
        int targetSdkVersion = android.os.Build.VERSION.SDK_INT;
        try {
            targetSdkVersion = GetContext().getPackageManager().getPackageInfo(GetContext().getPackageName(), 0).applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString());
        }
        return targetSdkVersion;
    }

    public static String GetUserAgentString() {
        Context context = GetContext();
        // API 17+ has a public call; older versions build a WebSettings through its hidden
        // constructor, and fall back to a real WebView if reflection fails.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return GetUserAgentString(context);
        }

        try {
            Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(Context.class, WebView.class);
            constructor.setAccessible(true);
            try {
                WebSettings settings = constructor.newInstance(context, null);
                return settings.getUserAgentString();
            } finally {
                // Runs even when newInstance throws, so the constructor's accessibility is always
                // restored.
                constructor.setAccessible(false);
            }
        } catch (Exception e) {
            return new WebView(context).getSettings().getUserAgentString();
        }
    }

    public static String GetUserAgentString(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    public static String GetUserCountryCode() {
        return GetUserCountryCode(false);
    }

    public static String GetUserCountryCode(boolean forceUsePhoneLocale) {
        try {
            if (!forceUsePhoneLocale) {
                // Tries the SIM country first, then the network country unless the phone is CDMA,
                // then falls back to the default locale.
                TelephonyManager phone = (TelephonyManager) GetContext().getSystemService(Context.TELEPHONY_SERVICE);

                String userCountry = phone.getSimCountryIso();
                if (userCountry != null && userCountry.length() == 2) {
                    // Only two-letter codes are accepted; Locale.US keeps the uppercasing
                    // independent of the device language, so "us" becomes "US".
                    return userCountry.toUpperCase(Locale.US);
                }
                if (phone.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    userCountry = phone.getNetworkCountryIso();
                    if (userCountry != null && userCountry.length() == 2) {
                        return userCountry.toUpperCase(Locale.US);
                    }
                }
            }
        }
        catch (Throwable t) {
            // no location for user or exception, just fall through to locale (user language)
        }

        Locale preferred = Locale.getDefault();
        // getCountry returns an empty string when the locale has no country, so the result can be
        // "".
        String countryName = preferred.getCountry();
        if (countryName != null) {
            return countryName.toUpperCase(Locale.US);
        }
        return null;
    }

    public static String GetWindowInsets() {
        // null means the API level is below 28, while "" means no insets are available yet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        if (currentWindowInsets == null) {
            currentWindowInsets = GetCurrActivity().getWindow().getDecorView().getRootWindowInsets();
        }
        return currentWindowInsets == null? "": currentWindowInsets.toString();
    }

    public static boolean HasPermission(String permission) {
        if (GetContext() == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From API 23, runtime grants are checked; before that, only install-time grants
            // exist.
            return ActivityCompat.checkSelfPermission(GetContext(), permission) == PackageManager.PERMISSION_GRANTED;
        }
        else {
            return GetContext().getPackageManager().checkPermission(permission, GetContext().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean IsDontKeepActivitiesOn() {
        int sqlAlwaysFinish;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            sqlAlwaysFinish = Settings.System.getInt(GetContext().getApplicationContext().getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        else {
            sqlAlwaysFinish = Settings.System.getInt(GetContext().getApplicationContext().getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        // Only the value 1 counts as on; a missing setting reads as 0.
        return sqlAlwaysFinish == 1;
    }

    public static boolean IsLimitAdTrackingEnabled() {
        if (GetContext() == null) {
            return false;
        }
        return limitAdTrackingEnabled;
    }

    public static boolean IsRunningOnChromeOS() {
        boolean isRunningOnChromeOS = false;
        try {
            if (GetContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management")) {
                isRunningOnChromeOS = true;
            }
            else if (Build.DEVICE != null && Build.DEVICE.matches(".+_cheets|cheets_.+")) {
                isRunningOnChromeOS = true;
            }
            else if (GetContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_PC)) {
                isRunningOnChromeOS = true;
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error checking from Chrome OS", e);
        }
        return isRunningOnChromeOS;
    }

    public static boolean IsSoftNavigationBar() {
        boolean hasSoftwareKeys = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        Point realSize = new Point();
        Point size = new Point();
        try {
            WindowManager windowManager = (WindowManager)GetContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            display.getSize(size);
            display.getRealSize(realSize);

        } catch (Throwable e) {
            Log.e(TAG, "Exception checking for navigation bar", e);
        }

        // Usable size smaller than real size means system bars take space; after an exception both
        // points stay at (0,0), which gives false.
        hasSoftwareKeys =  (size.x < realSize.x || size.y < realSize.y);
        return hasSoftwareKeys;
    }

    public static void OpenAppNotificationsPage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Open the specific Apps Notification Setting screen in Settings for Android 5.1+
            Activity currentActivity = GetCurrActivity();
            Intent intent = new Intent();
            // API 26+ takes the package through EXTRA_APP_PACKAGE; API 22–25 use the "app_package"
            // and "app_uid" extras instead.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                // Android 8.0+
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, currentActivity.getPackageName());
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Android 5.0+
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra("app_package", currentActivity.getPackageName());
                intent.putExtra("app_uid", currentActivity.getApplicationInfo().uid);
            }
            else {
                // Android 4.x
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + currentActivity.getPackageName()));
            }
            currentActivity.startActivity(intent);
        }
        else {
            // Open the generic Apps Settings screen for Android 5.0 or less
            OpenAppSettingsPage();
        }
    }

    public static void OpenAppSettingsPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's own details page.
        Uri uri = Uri.fromParts("package", GetContext().getPackageName(), null);
        intent.setData(uri);
        GetContext().startActivity(intent);
    }

    public static void OpenDeveloperOptionsScreen() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        GetContext().startActivity(intent);
    }

    public static void RequestDeviceAdvertisingId() {
        // No lookup is done: the ID is cleared and tracking is marked limited before Unity is told
        // right away.
        deviceAdvertisingID = "";
        limitAdTrackingEnabled = true; // by default
        SendDeviceAdvertisingIdReadyMessage();
    }

    public static int RoundUpToNextPowerOf2(int maxPerBitmap) {
        // Computes 2 to the power of ceil(log2(n)); for example, 300 gives log2 ≈ 8.23, ceil 9,
        // and so 512. Inputs of 1 or less give 1, because 0 and negative values turn into a shift
        // count of 0.
        return 1 << (int)Math.ceil(Math.log(maxPerBitmap)/Math.log(2));
    }

    public static void SendDeviceAdvertisingIdReadyMessage() {
        // Delivers the current ID string to the "OnDeviceAdvertisingId" method of the Unity object
        // named "AnalyticsManager".
        UnityPlayer.UnitySendMessage("AnalyticsManager", "OnDeviceAdvertisingId", deviceAdvertisingID);
    }

    public static void SetDefaultSharedPreferencesString(String key, String value) {
        if (GetContext() == null) {
            return;
        }
        // apply() writes asynchronously, unlike the commit() used by the clear methods.
        PreferenceManager.getDefaultSharedPreferences(GetContext()).edit().putString(key, value).apply();
    }

    public static boolean ShouldAskForPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && GetContext() != null) {
            // True when the system suggests showing a rationale before asking for the permission
            // again.
            return GetCurrActivity().shouldShowRequestPermissionRationale(permission);
        }
        return false;
    }

    public static boolean isDeviceGo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            // The low-RAM feature flag is only queried on API 27+; earlier versions always report
            // false.
            return GetContext().getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.ram.low");
        } else {
            return false;
        }
    }
}
