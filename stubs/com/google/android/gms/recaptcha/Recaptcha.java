// Stand-in for Play services' reCAPTCHA entry point (Play services cannot run here). The service
// side is kept in RecaptchaClient. A test may set `initFailure` (the service refuses to open a
// handle) and `latencyMs` (how long the service takes to answer).
package com.google.android.gms.recaptcha;

import android.app.Activity;

public final class Recaptcha {
    public static Exception initFailure;
    public static long latencyMs;

    public static RecaptchaClient getClient(Activity activity) {
        return new RecaptchaClient(activity.getPackageName());
    }
}
