// Stand-in for the games SDK's public player-identity API: the SDK part hands it out and calls none of its members.
package com.netflix.android.api.player;

public interface NetflixPlayerIdentity {
}
