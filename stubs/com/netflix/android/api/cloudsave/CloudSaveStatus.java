// Stand-in for the games SDK's public cloud-save API: the status of a cloud-save call.
package com.netflix.android.api.cloudsave;

public enum CloudSaveStatus {
    OK,
    SLOT_CONFLICT,
    ERROR_NETWORK,
    ERROR_VALIDATION,
    ERROR_UNKNOWN_SLOT_ID,
    ERROR_INTERNAL,
    ERROR_PLATFORM_NOT_INITIALIZED,
    ERROR_USER_PROFILE_NOT_SELECTED,
    ERROR_INTERRUPTED_BY_PROFILE_SWITCH
}
