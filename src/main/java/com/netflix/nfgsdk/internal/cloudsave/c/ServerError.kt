package com.netflix.nfgsdk.internal.cloudsave.c

import android.content.Context
import android.content.pm.PackageManager
import com.netflix.android.api.cloudsave.CloudSaveStatus
import com.netflix.android.api.cloudsave.ConflictResolution
import com.netflix.android.api.netflixsdk.NetflixSdk
import com.netflix.nfgsdk.internal.cloudsave.db.Slot
import java.io.IOException
import java.util.UUID
import com.netflix.nfgsdk.internal.cloudsave.db.JSONException as DatabaseManager
import com.netflix.nfgsdk.internal.cloudsave.db.valueOf as SlotLocation
import com.netflix.nfgsdk.internal.cloudsave.db.values as ConflictData
import com.netflix.nfgsdk.internal.cloudsave.e.AuthFailureError as DeleteSlotResponse

/**
 * Helpers shared by the cloud-save operations.
 */
class ServerError private constructor() {
    object AuthFailureError {
        private const val TAG = "nf_cloudsave"

        /** A LOCAL record whose answer has not come in a day is dropped. */
        private const val PENDING_MAX_AGE_MS = 24 * 60 * 60 * 1000L

        /** Set in the game's manifest to keep cloud saves on this device only. */
        private const val LOCAL_ONLY_KEY = "com.netflix.nfgsdk.cloudsave.localOnly"

        fun values(): String = UUID.randomUUID().toString()

        /** A network failure leaves the pending record in place: the write has not reached the server. */
        fun valueOf(status: CloudSaveStatus): Boolean = status == CloudSaveStatus.ERROR_NETWORK

        /** True when the game keeps its saves on this device only. */
        fun valueOf(context: Context): Boolean {
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.getBoolean(LOCAL_ONLY_KEY) == true
        }

        /** This device's side of a conflict: the write that the server refused. */
        fun valueOf(callerGuid: String, slot: Slot): Slot =
            Slot(callerGuid, slot.slotId, slot.data, SlotLocation.LOCAL.ordinal, slot.version, slot.uuid)

        /** The server's side of a conflict, from its answer. */
        fun AuthFailureError(callerGuid: String, e: DeleteSlotResponse): Slot =
            Slot(callerGuid, e.NetworkError(), e.serverData, SlotLocation.REMOTE.ordinal, e.serverVersion, e.valueOf())

        fun values(callerGuid: String, slotId: String, db: DatabaseManager): ConflictData = db.conflict(callerGuid, slotId)

        fun NetworkError(callerGuid: String, db: DatabaseManager) {
            db.removePendingBefore(callerGuid, System.currentTimeMillis() - PENDING_MAX_AGE_MS)
        }

        /** A result for a profile that is no longer the current one reports the switch. */
        fun JSONException(status: CloudSaveStatus, slotId: String?, callerGuid: String, currentGuid: String?): CloudSaveStatus {
            val result = if (callerGuid != currentGuid) CloudSaveStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH else status
            com.netflix.mediaclient.b.SdkLog.d(TAG, "slot %s: %s", slotId, result.name)
            return result
        }

        fun values(tag: String, status: CloudSaveStatus, c: ConflictData) {
            com.netflix.mediaclient.b.SdkLog.d(tag, "slot %s: %s, server version %s", c.slotId, status.name, c.remote?.version)
        }

        fun NetworkError(c: ConflictData): ConflictResolution = ConflictResolution(c.slotId, c.local?.data, c.remote?.data)

        fun AuthFailureError(tag: String, sdk: NetflixSdk, t: Throwable) {
            com.netflix.mediaclient.b.SdkLog.e(tag, t, "cloud save failed")
            sdk.logHandledException(t)
        }

        fun AuthFailureError(t: Throwable): CloudSaveStatus =
            if (t is IOException) CloudSaveStatus.ERROR_NETWORK else CloudSaveStatus.ERROR_INTERNAL
    }
}
