package com.netflix.nfgsdk.internal.cloudsave.c

import android.content.Context
import com.netflix.android.api.cloudsave.CloudSave
import com.netflix.android.api.cloudsave.CloudSaveStatus
import com.netflix.cl.model.game.CloudSaveWriteType
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.NoConnectionError
import com.netflix.nfgsdk.internal.cloudsave.db.Slot
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import com.netflix.nfgsdk.internal.cloudsave.d.values as CloudSaveCl
import com.netflix.nfgsdk.internal.cloudsave.db.JSONException as DatabaseManager
import com.netflix.nfgsdk.internal.cloudsave.db.valueOf as SlotLocation
import com.netflix.nfgsdk.internal.cloudsave.db.values as ConflictData
import com.netflix.nfgsdk.internal.cloudsave.e.AuthFailureError as DeleteSlotResponse
import com.netflix.nfgsdk.internal.cloudsave.e.JSONException as DeleteSlotRequest

/**
 *  Handler for managing a delete cloud save slot request
 */
class DeleteSlotHandler(
        private val callerGuid: String,
        private val callback: CloudSave.DeleteSlotCallback,
        internal val reqSlotId: String,
        private val userAgent: UserAgent,
        internal val netflixSdk: NoConnectionError,
        private val databaseManager: DatabaseManager,
        private val cloudSaveCl: CloudSaveCl,
        private val reqUuid: String = ServerError.AuthFailureError.values()
) {
    private companion object {
        private const val TAG = "nf_cloudsave_OperationDeleteSlot"
    }

    /**
     * Maps the server's status to local database writes and sends exactly one callback. If no
     * stored slot matches the response, the caller gets ERROR_NETWORK and nothing else is written.
     */
    private suspend fun handleSlot(slot: Slot, e: DeleteSlotResponse) {
        val storedSlot = databaseManager.valueOf(callerGuid, e.NetworkError(), e.valueOf())
        if (storedSlot == null) {
            // No stored slot matches the response
            sendResponse(CloudSaveStatus.ERROR_NETWORK, e.NetworkError())
            return
        }

        // Returns before the status switch, so the status is passed through unchanged and the
        // closing call after the switch is skipped.
        if (ServerError.AuthFailureError.valueOf(e.values())) {
            sendResponse(e.values(), e.NetworkError())
            return
        }

        when (e.values()) {
            CloudSaveStatus.OK -> {
                databaseManager.JSONException(callerGuid, reqSlotId, e.valueOf())
                sendResponse(CloudSaveStatus.OK, e.NetworkError())
            }

            // This is the only branch that passes conflict data, so sendResponse takes its
            // conflict path and fills conflictResolution.
            CloudSaveStatus.SLOT_CONFLICT -> {
                databaseManager.JSONException(callerGuid, reqSlotId, e.valueOf())
                val conflictId = ServerError.AuthFailureError.valueOf(callerGuid, slot)
                databaseManager.valueOf(conflictId)
                val conflictContents = ServerError.AuthFailureError.AuthFailureError(callerGuid, e)
                databaseManager.valueOf(conflictContents)
                val conflictResolution = ServerError.AuthFailureError.values(callerGuid, reqSlotId, databaseManager)
                sendResponse(e.values(), reqSlotId, conflictResolution)
            }

            CloudSaveStatus.ERROR_VALIDATION,
            CloudSaveStatus.ERROR_UNKNOWN_SLOT_ID -> {
                databaseManager.JSONException(callerGuid, reqSlotId, e.valueOf())
                // Only these two statuses make this extra call with the REMOTE location ordinal.
                databaseManager.NetworkError(callerGuid, reqSlotId, SlotLocation.REMOTE.ordinal)
                sendResponse(e.values(), e.NetworkError())
            }

            CloudSaveStatus.ERROR_INTERNAL -> {
                databaseManager.JSONException(callerGuid, reqSlotId, e.valueOf())
                sendResponse(e.values(), reqSlotId)
            }

            else -> {
                databaseManager.JSONException(callerGuid, reqSlotId, e.valueOf())
                sendResponse(e.values(), reqSlotId)
            }
        }

        // Reached only after the status switch; both early returns above skip it.
        ServerError.AuthFailureError.NetworkError(callerGuid, databaseManager)
    }

    private suspend fun removeSlot(slot: Slot) {
        databaseManager.JSONException(callerGuid, reqSlotId)
        databaseManager.JSONException(slot)
    }


    /**
     * When the check on the context passes, the slot is removed locally and OK is reported without
     * sending any request.
     */
    suspend fun deleteSlot() {
        val context: Context = netflixSdk.values().AuthFailureError()
        if (ServerError.AuthFailureError.valueOf(context)) {
            databaseManager.JSONException(callerGuid, reqSlotId)
            sendResponse(CloudSaveStatus.OK, reqSlotId)
            ServerError.AuthFailureError.NetworkError(callerGuid, databaseManager)
            return
        }

        // Store a local record of the slot before sending the request
        val slotData = databaseManager.valueOf(callerGuid, reqSlotId, SlotLocation.REMOTE.ordinal)
        // The record is written with the LOCAL ordinal and reqUuid before the request, and it is
        // what handleSlot receives afterwards.
        val slot = Slot(callerGuid, reqSlotId, null, SlotLocation.LOCAL.ordinal, slotData, reqUuid)
        removeSlot(slot)

        // The !! throws if ParseError() is null. Under launchDelete, that exception reaches
        // DeleteSlotExceptionHandler, which still answers the caller.
        val request = DeleteSlotRequest(reqSlotId, slotData, slot.ParseError()!!, userAgent)
        val response = request.values()
        handleSlot(slot, response)
    }


    internal fun sendResponse(status: CloudSaveStatus, reqSlotId: String?, conflictResolution: ConflictData? = null) {
        val resultStatus = ServerError.AuthFailureError.JSONException(
            status,
            reqSlotId,
            callerGuid,
            userAgent.getCurrentProfileGuid()
        )

        // Uses the handler's own reqSlotId, not the nullable parameter, so the recorded slot id is
        // never null.
        cloudSaveCl.JSONException(
            CloudSaveWriteType.deleteSlot,
            this.reqSlotId,
            resultStatus.name
        )

        if (conflictResolution == null) {
            // The callback always runs on the main dispatcher, even when called from the IO
            // coroutine.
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

        ServerError.AuthFailureError.values(
            TAG,
            resultStatus,
            conflictResolution
        )

        MainScope().launch {
            callback.onResult(CloudSave.DeleteSlotResult().let {
                it.status = resultStatus
                it.conflictResolution = ServerError.AuthFailureError.NetworkError(conflictResolution)
                it
            })
        }
    }

    /**
     *  Launch the delete slot request in the IO coroutine dispatcher
     */
    suspend fun launchDelete() {
        ServerError.AuthFailureError.NetworkError(callerGuid, databaseManager)
        // launch returns at once; launchDelete does not wait for deleteSlot. Uncaught exceptions
        // go to DeleteSlotExceptionHandler.
        CoroutineScope(Dispatchers.IO).launch(DeleteSlotExceptionHandler(CoroutineExceptionHandler.Key, this@DeleteSlotHandler)) {
            deleteSlot()
        }
    }
}
