/*
 * Stateless helpers that the cloud-save handlers call between the server request and the slot
 * store. They turn a server answer or a refused write into Slot records at the right location,
 * read conflicts back, prune LOCAL records that never got an answer, and map failures to statuses.
 * Records are keyed by the caller's profile guid, and resultStatus compares that guid with the
 * current one, so a profile switch during a call is reported in place of the call's own result.
 */
package com.netflix.nfgsdk.internal.cloudsave.c

import android.content.Context
import android.content.pm.PackageManager
import com.netflix.android.api.cloudsave.CloudSaveStatus
import com.netflix.android.api.cloudsave.ConflictResolution
import com.netflix.android.api.netflixsdk.NetflixSdk
import com.netflix.nfgsdk.internal.cloudsave.db.ConflictData
import com.netflix.nfgsdk.internal.cloudsave.db.DatabaseManager
import com.netflix.nfgsdk.internal.cloudsave.db.Slot
import com.netflix.nfgsdk.internal.cloudsave.db.SlotLocation
import com.netflix.nfgsdk.internal.cloudsave.e.DeleteSlotResponse
import java.io.IOException
import java.util.UUID

/**
 * Helpers shared by the cloud-save operations.
 */
class CloudSaveUtil private constructor() {
    object Helpers {
        private const val TAG = "nf_cloudsave"

        /** A LOCAL record whose answer has not come in a day is dropped. */
        private const val PENDING_MAX_AGE_MS = 24 * 60 * 60 * 1000L

        /** Set in the game's manifest to keep cloud saves on this device only. */
        private const val LOCAL_ONLY_KEY = "com.netflix.nfgsdk.cloudsave.localOnly"

        /**
         * Each request gets a random UUID, which the store later uses to find or delete the record
         * that request wrote.
         */
        fun newUuid(): String = UUID.randomUUID().toString()

        /** A network failure leaves the pending record in place: the write has not reached the server. */
        fun isNetworkFailure(status: CloudSaveStatus): Boolean = status == CloudSaveStatus.ERROR_NETWORK

        /** True when the game keeps its saves on this device only. */
        fun isLocalOnly(context: Context): Boolean {
            // GET_META_DATA is needed for metaData to be filled in at all.
            val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data, and getBoolean gives false
            // for a missing key, so both cases mean not local-only.
            return info.metaData?.getBoolean(LOCAL_ONLY_KEY) == true
        }

        /** This device's side of a conflict: the write that the server refused. */
        fun localSide(callerGuid: String, slot: Slot): Slot =
            Slot(callerGuid, slot.slotId, slot.data, SlotLocation.LOCAL.ordinal, slot.version, slot.uuid)

        /** The server's side of a conflict, from its answer. */
        fun remoteSide(callerGuid: String, e: DeleteSlotResponse): Slot =
            Slot(callerGuid, e.getSlotId(), e.serverData, SlotLocation.REMOTE.ordinal, e.serverVersion, e.getUuid())

        /**
         * Either side may be null when the store holds no record at that location.
         */
        fun conflictData(callerGuid: String, slotId: String, db: DatabaseManager): ConflictData = db.conflict(callerGuid, slotId)

        fun removeStalePending(callerGuid: String, db: DatabaseManager) {
            // The cutoff is now minus 86,400,000 ms: with now at 100,000,000 ms the cutoff is
            // 13,600,000, and this profile's LOCAL records created earlier are deleted.
            db.removePendingBefore(callerGuid, System.currentTimeMillis() - PENDING_MAX_AGE_MS)
        }

        /** A result for a profile that is no longer the current one reports the switch. */
        fun resultStatus(status: CloudSaveStatus, slotId: String?, callerGuid: String, currentGuid: String?): CloudSaveStatus {
            // callerGuid is a String and cannot be null, so a null current guid (no profile
            // selected) also counts as a switch. A call started for p1 that finishes while p2 is
            // current reports the switch even when the server said OK.
            val result = if (callerGuid != currentGuid) CloudSaveStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH else status
            com.netflix.mediaclient.b.SdkLog.d(TAG, "slot %s: %s", slotId, result.name)
            return result
        }

        fun logConflict(tag: String, status: CloudSaveStatus, c: ConflictData) {
            // The remote version logs as null when the store has no REMOTE side.
            com.netflix.mediaclient.b.SdkLog.d(tag, "slot %s: %s, server version %s", c.slotId, status.name, c.remote?.version)
        }

        /**
         * Either data may be null, for a missing side or for a side that records a delete.
         */
        fun toConflictResolution(c: ConflictData): ConflictResolution = ConflictResolution(c.slotId, c.local?.data, c.remote?.data)

        fun reportException(tag: String, sdk: NetflixSdk, t: Throwable) {
            com.netflix.mediaclient.b.SdkLog.e(tag, t, "cloud save failed")
            // The error goes to the local log and also to the SDK's handled-exception log.
            sdk.logHandledException(t)
        }

        /**
         * IOException and its subclasses, such as socket timeouts, map to ERROR_NETWORK, which
         * isNetworkFailure treats as leaving the pending record; everything else is
         * ERROR_INTERNAL.
         */
        fun statusFor(t: Throwable): CloudSaveStatus =
            if (t is IOException) CloudSaveStatus.ERROR_NETWORK else CloudSaveStatus.ERROR_INTERNAL
    }
}
