package com.netflix.nfgsdk.internal;

import android.app.Activity;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.ui.api.ProfileGateReason;

/** A UI host without screens yet: it logs each call. */
public final class LoggingUiHost implements NetflixUiHost {
    private static final String TAG = "nf_uiHost";

    @Override
    public void createMenuView(UserAgent userAgent, Activity activity, int balance) {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "createMenuView balance=%d", balance);
    }

    @Override
    public void hideNetflixMenu() {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "hideNetflixMenu");
    }

    @Override
    public void onSdkInitFailed(Status status) {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "onSdkInitFailed %s", status);
    }

    @Override
    public void showLoginPasswordUi() {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "showLoginPasswordUi");
    }

    @Override
    public void showProfileGate(ProfileGateReason reason) {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "showProfileGate %s", reason);
    }

    @Override
    public void launchErrorActivityForStatus(Status status) {
        com.netflix.mediaclient.b.valueOf.NetworkError(TAG, "launchErrorActivityForStatus %s", status);
    }
}
