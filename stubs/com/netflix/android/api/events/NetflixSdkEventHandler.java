// Stand-in for the games SDK's public API (served by no registry): the game's SDK event handler.
package com.netflix.android.api.events;

import com.netflix.android.api.netflixsdk.NetflixSdkState;

public interface NetflixSdkEventHandler {
    void onUserStateChange(NetflixSdkState state);

    void onNetflixUiVisible();

    void onNetflixUiHidden();
}
