package com.netflix.nfgsdk.internal.playeridentity;

import com.netflix.android.api.player.NetflixPlayerIdentity;
import com.netflix.nfgsdk.internal.NoConnectionError;

/**
 * The game's player identity. The SDK hands it out; nothing calls into it yet.
 */
public final class AuthFailureError implements NetflixPlayerIdentity {
    public AuthFailureError(NoConnectionError netflixSdk) {
    }
}
