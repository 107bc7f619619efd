/*
 * The contract that the platform and the sign-in flows call to show the SDK's UI. GameAppContext
 * supplies one per game activity, and OnlineSignInFlow calls showProfileGate when the user has no
 * current profile.
 */
package com.netflix.nfgsdk.internal;

import android.app.Activity;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.ui.api.ProfileGateReason;

/** Opens and closes the SDK's screens over the game's current activity. */
public interface NetflixUiHost {
    void createMenuView(UserAgent userAgent, Activity activity, int balance);

    void hideNetflixMenu();

    void onSdkInitFailed(Status status);

    void showLoginPasswordUi();

    void showProfileGate(ProfileGateReason reason);

    void launchErrorActivityForStatus(Status status);
}
