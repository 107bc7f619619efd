/*
 * Carries out one delete of a cloud save slot for one caller and reports the result to a callback.
 * launchDelete clears stale pending records, then runs deleteSlot on the IO dispatcher with
 * DeleteSlotExceptionHandler attached, so a throw still produces a reply. deleteSlot either
 * deletes locally when isLocalOnly holds, or stores a LOCAL record tagged with reqUuid and sends a
 * DeleteSlotRequest. handleSlot turns the response status into database changes and a reply. Every
 * path ends in sendResponse, which logs the write and posts the result to the callback on the main
 * scope.
 */
package com.netflix.nfgsdk.internal.cloudsave.c

import android.content.Context
import com.netflix.android.api.cloudsave.CloudSave
import com.netflix.android.api.cloudsave.CloudSaveStatus
import com.netflix.cl.model.game.CloudSaveWriteType
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.InternalSdk
import com.netflix.nfgsdk.internal.cloudsave.d.CloudSaveCl
import com.netflix.nfgsdk.internal.cloudsave.db.ConflictData
import com.netflix.nfgsdk.internal.cloudsave.db.DatabaseManager
import com.netflix.nfgsdk.internal.cloudsave.db.Slot
import com.netflix.nfgsdk.internal.cloudsave.db.SlotLocation
import com.netflix.nfgsdk.internal.cloudsave.e.DeleteSlotRequest
import com.netflix.nfgsdk.internal.cloudsave.e.DeleteSlotResponse
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 *  Handler for managing a delete cloud save slot request
 */
class DeleteSlotHandler(
        private val callerGuid: String,
        private val callback: CloudSave.DeleteSlotCallback,
        internal val reqSlotId: String,
        private val userAgent: UserAgent,
        internal val netflixSdk: InternalSdk,
        private val databaseManager: DatabaseManager,
        private val cloudSaveCl: CloudSaveCl,
        private val reqUuid: String = CloudSaveUtil.Helpers.newUuid()
) {
    private companion object {
        private const val TAG = "nf_cloudsave_OperationDeleteSlot"
    }

    private suspend fun handleSlot(slot: Slot, e: DeleteSlotResponse) {
        val storedSlot = databaseManager.findByUuid(callerGuid, e.getSlotId(), e.getUuid())
        // This path returns before the removeStalePending call at the end, so that cleanup is
        // skipped.
        if (storedSlot == null) {
            // No stored slot matches the response
            sendResponse(CloudSaveStatus.ERROR_NETWORK, e.getSlotId())
            return
        }

        // Network failures return early and leave the pending record written by deleteSlot in the
        // database.
        if (CloudSaveUtil.Helpers.isNetworkFailure(e.getStatus())) {
            sendResponse(e.getStatus(), e.getSlotId())
            return
        }

        when (e.getStatus()) {
            CloudSaveStatus.OK -> {
                // On success, only the pending record with the response's uuid is removed, and the
                // response's slot id is reported.
                databaseManager.deleteByUuid(callerGuid, reqSlotId, e.getUuid())
                sendResponse(CloudSaveStatus.OK, e.getSlotId())
            }

            CloudSaveStatus.SLOT_CONFLICT -> {
                databaseManager.deleteByUuid(callerGuid, reqSlotId, e.getUuid())
                // The local side is built from the Slot that was sent and the remote side from the
                // response; conflictData then builds the resolution from what was stored, and it
                // is passed on to the caller.
                val conflictId = CloudSaveUtil.Helpers.localSide(callerGuid, slot)
                databaseManager.storeConflictSide(conflictId)
                val conflictContents = CloudSaveUtil.Helpers.remoteSide(callerGuid, e)
                databaseManager.storeConflictSide(conflictContents)
                val conflictResolution = CloudSaveUtil.Helpers.conflictData(callerGuid, reqSlotId, databaseManager)
                sendResponse(e.getStatus(), reqSlotId, conflictResolution)
            }

            CloudSaveStatus.ERROR_VALIDATION,
            CloudSaveStatus.ERROR_UNKNOWN_SLOT_ID -> {
                databaseManager.deleteByUuid(callerGuid, reqSlotId, e.getUuid())
                // These statuses also remove the slot's REMOTE row, not just the pending one.
                databaseManager.deleteAtLocation(callerGuid, reqSlotId, SlotLocation.REMOTE.ordinal)
                sendResponse(e.getStatus(), e.getSlotId())
            }

            CloudSaveStatus.ERROR_INTERNAL -> {
                databaseManager.deleteByUuid(callerGuid, reqSlotId, e.getUuid())
                sendResponse(e.getStatus(), reqSlotId)
            }

            else -> {
                databaseManager.deleteByUuid(callerGuid, reqSlotId, e.getUuid())
                sendResponse(e.getStatus(), reqSlotId)
            }
        }

        // This runs only on paths that did not return earlier.
        CloudSaveUtil.Helpers.removeStalePending(callerGuid, databaseManager)
    }

    private suspend fun removeSlot(slot: Slot) {
        // The delete runs before the insert, so the new record is not removed with the slot's
        // older rows.
        databaseManager.deleteSlot(callerGuid, reqSlotId)
        databaseManager.insert(slot)
    }


    suspend fun deleteSlot() {
        val context: Context = netflixSdk.getAppContext().getContext()
        // In local-only mode no request is sent and the slot is deleted directly.
        if (CloudSaveUtil.Helpers.isLocalOnly(context)) {
            databaseManager.deleteSlot(callerGuid, reqSlotId)
            sendResponse(CloudSaveStatus.OK, reqSlotId)
            CloudSaveUtil.Helpers.removeStalePending(callerGuid, databaseManager)
            return
        }

        // Store a local record of the slot before sending the request
        val slotData = databaseManager.getVersion(callerGuid, reqSlotId, SlotLocation.REMOTE.ordinal)
        // The record's uuid is reqUuid, which defaults to a fresh uuid for each handler, so
        // handleSlot can match the response to this request.
        val slot = Slot(callerGuid, reqSlotId, null, SlotLocation.LOCAL.ordinal, slotData, reqUuid)
        removeSlot(slot)

        // The !! throws if getUuid() is null. Under launchDelete, that exception reaches
        // DeleteSlotExceptionHandler, which still answers the caller.
        val request = DeleteSlotRequest(reqSlotId, slotData, slot.getUuid()!!, userAgent)
        // This suspends until the server answers; a throw here goes to DeleteSlotExceptionHandler.
        val response = request.send()
        handleSlot(slot, response)
    }


    /**
     * The reqSlotId parameter shadows the property: the reply uses the parameter, but logWrite
     * below always uses this.reqSlotId.
     */
    internal fun sendResponse(status: CloudSaveStatus, reqSlotId: String?, conflictResolution: ConflictData? = null) {
        val resultStatus = CloudSaveUtil.Helpers.resultStatus(
            status,
            reqSlotId,
            callerGuid,
            userAgent.getCurrentProfileGuid()
        )

        cloudSaveCl.logWrite(
            CloudSaveWriteType.deleteSlot,
            this.reqSlotId,
            resultStatus.name
        )

        if (conflictResolution == null) {
            // The callback runs on the main dispatcher, not on the IO thread that called this.
            MainScope().launch {
                callback.onResult(
                    CloudSave.DeleteSlotResult().let {
                        it.status = resultStatus
                        it
                    }
                )
            }

            return
        }

        // Only replies that carry conflict data are logged under TAG.
        CloudSaveUtil.Helpers.logConflict(
            TAG,
            resultStatus,
            conflictResolution
        )

        MainScope().launch {
            callback.onResult(CloudSave.DeleteSlotResult().let {
                it.status = resultStatus
                it.conflictResolution = CloudSaveUtil.Helpers.toConflictResolution(conflictResolution)
                it
            })
        }
    }

    /**
     *  Launch the delete slot request in the IO coroutine dispatcher
     */
    suspend fun launchDelete() {
        // This cleanup runs in the caller's coroutine; launch returns at once, so launchDelete
        // does not wait for deleteSlot to finish.
        CloudSaveUtil.Helpers.removeStalePending(callerGuid, databaseManager)
        CoroutineScope(Dispatchers.IO).launch(DeleteSlotExceptionHandler(CoroutineExceptionHandler.Key, this@DeleteSlotHandler)) {
            deleteSlot()
        }
    }
}
