/*
 * A single-method callback that receives the status of a user-data load.
 */
package com.netflix.mediaclient.service.user.c;

import com.netflix.mediaclient.android.app.Status;

/** Told when the user's data is loaded. */
public interface UserDataLoadedCallback {
    void onUserDataLoaded(Status status);
}
