// Stand-in for the games SDK's public API (not served anywhere): the status of a stats call.
package com.netflix.android.api.stats;

public enum StatsStatus {
    OK,
    ERROR_PLATFORM_NOT_INITIALIZED,
    ERROR_USER_PROFILE_NOT_SELECTED,
    ERROR_INTERRUPTED_BY_PROFILE_SWITCH,
    ERROR_NETWORK,
    ERROR_UNAVAILABLE,
    ERROR_TIMED_OUT,
    ERROR_INTERNAL,
    ERROR_UNKNOWN
}
