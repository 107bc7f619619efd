/*
 * Implements the player-identity interface with an empty body; the constructor takes the internal
 * SDK but keeps nothing from it.
 */
package com.netflix.nfgsdk.internal.playeridentity;

import com.netflix.android.api.player.NetflixPlayerIdentity;
import com.netflix.nfgsdk.internal.InternalSdk;

/**
 * The game's player identity. The SDK hands it out; nothing calls into it yet.
 */
public final class PlayerIdentityImpl implements NetflixPlayerIdentity {
    public PlayerIdentityImpl(InternalSdk netflixSdk) {
    }
}
