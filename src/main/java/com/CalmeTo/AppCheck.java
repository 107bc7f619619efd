/*
 * Counts app launches with two boolean flags in the private "check" preferences. The first call of
 * checkLaunchCount sets the first flag and the second call sets the second. Each later call only
 * reads both flags and shows a long toast whose text is decoded from Base64. The text is chosen by
 * the device language. No flag is cleared here, so once both are set the toast shows on every
 * call.
 */
package com.CalmeTo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.widget.Toast;

public class AppCheck {

    public static String decodeBase64(String base64String) {
        // Decodes with the platform Base64 flags and builds the string with the default charset;
        // input that is not valid Base64 makes decode throw IllegalArgumentException.
        byte[] data = Base64.decode(base64String.getBytes(), Base64.DEFAULT);
        return new String(data);
    }

    public static void checkLaunchCount(final Context context) {

        SharedPreferences preferences = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        boolean didPrompt = preferences.getBoolean("checke_fgazpYcQdahjPNIyosWSixgHWgQCOFLQxeanPkVvk1", false);
        if(didPrompt){

            SharedPreferences preferences2 = context.getSharedPreferences("check", Context.MODE_PRIVATE);
            boolean didPrompt2 = preferences2.getBoolean("checke_fgazpYcQdahjPNIyosWSixgHWgQCOFLQxeanPkVvk2", false);
            if(didPrompt2){

                // Only the language code of the default locale is compared, so any Russian or
                // Ukrainian region variant picks the first text.
                boolean russianOrUkrainian = isRussianOrUkrainianLocale();
                String encodedText;
                if (russianOrUkrainian) {
                    encodedText = "0KHQumHRh9Cw0L3QviDRgSDQsG5kctC+0LXQtWQucnUu";
                } else {
                    encodedText = "RG93bmxvYWRlZCBmcm9tINCwbmRy0L7QtdC1ZC5zdG9yZQ";
                }
                String decodedText = decodeBase64(encodedText);
                Toast.makeText(context, decodedText, Toast.LENGTH_LONG).show();

            }else{

                SharedPreferences sharedPrefer = context.getSharedPreferences("check", Context.MODE_PRIVATE);
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the next call in this process already sees the flag.
                sharedPrefer.edit().putBoolean("checke_fgazpYcQdahjPNIyosWSixgHWgQCOFLQxeanPkVvk2", true).apply();

            }

        }else{

            SharedPreferences sharedPrefer = context.getSharedPreferences("check", Context.MODE_PRIVATE);
            sharedPrefer.edit().putBoolean("checke_fgazpYcQdahjPNIyosWSixgHWgQCOFLQxeanPkVvk1", true).apply();

        }
    }

    private static boolean isRussianOrUkrainianLocale() {
        String language = java.util.Locale.getDefault().getLanguage();
        return "ru".equalsIgnoreCase(language) || "uk".equalsIgnoreCase(language);
    }
}
