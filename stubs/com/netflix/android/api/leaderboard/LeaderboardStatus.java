// Stand-in for the games SDK's public API (not served anywhere): the status of a leaderboard call.
package com.netflix.android.api.leaderboard;

public enum LeaderboardStatus {
    OK,
    ERROR_VALIDATION,
    ERROR_PLATFORM_NOT_INITIALIZED,
    ERROR_USER_PROFILE_NOT_SELECTED,
    ERROR_INTERRUPTED_BY_PROFILE_SWITCH,
    ERROR_NETWORK,
    ERROR_INTERNAL
}
