// Stand-in for the games SDK's public API: the SDK object the game creates and calls.
package com.netflix.android.api.netflixsdk;

import android.app.Activity;

import com.netflix.android.api.common.CrashReporterConfig;

public interface NetflixSdk {
    void checkUserAuth(Activity activity);

    CrashReporterConfig getCrashReporterConfig();

    String getSdkVersion();

    void hideNetflixAccessButton(Activity activity);

    void hideNetflixMenu(Activity activity);

    void leaveBreadcrumb(String breadcrumb);

    void logHandledException(Throwable throwable);

    void sendCLEvent(String clientEventType, String clientEventContext);

    void setLocale(Locale locale);

    void showNetflixAccessButton(Activity activity);

    void showNetflixMenu(Activity activity, int balance);
}
