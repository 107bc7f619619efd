// Stand-in for Play services' reCAPTCHA handle (Play services cannot run here): the site key and the
// app it was opened for.
package com.google.android.gms.recaptcha;

public class RecaptchaHandle {
    final String siteKey;
    final String packageName;

    RecaptchaHandle(String siteKey, String packageName) {
        this.siteKey = siteKey;
        this.packageName = packageName;
    }
}
