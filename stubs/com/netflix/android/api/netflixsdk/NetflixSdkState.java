// Stand-in for the games SDK's public API: the user state handed to the game (current profile, user state).
package com.netflix.android.api.netflixsdk;

public final class NetflixSdkState {
    private final String currentProfileGuid;
    private final String userState;

    public NetflixSdkState(String currentProfileGuid, String userState) {
        this.currentProfileGuid = currentProfileGuid;
        this.userState = userState;
    }

    public String getCurrentProfileGuid() {
        return currentProfileGuid;
    }

    public String getUserState() {
        return userState;
    }
}
