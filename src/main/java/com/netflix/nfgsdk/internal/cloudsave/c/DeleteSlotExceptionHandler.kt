/*
 * Coroutine exception handler for one delete-slot run: if the launched coroutine throws, it
 * reports the throwable and still answers the caller through the handler's sendResponse.
 */
package com.netflix.nfgsdk.internal.cloudsave.c

import com.netflix.android.api.netflixsdk.NetflixSdk
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Reports an exception thrown while deleting a slot and sends the matching status to the caller
 */
class DeleteSlotExceptionHandler(
    _key: CoroutineExceptionHandler.Key,
    private val handler: DeleteSlotHandler
) : AbstractCoroutineContextElement(_key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {

        CloudSaveUtil.Helpers.reportException("nf_cloudsave_OperationDeleteSlot", handler.netflixSdk as NetflixSdk, exception)

        // No server response exists on this path, so the status comes from the exception and the
        // reply uses the requested slot id.
        val statusError = CloudSaveUtil.Helpers.statusFor(exception)
        handler.sendResponse(statusError, handler.reqSlotId)
    }
}
