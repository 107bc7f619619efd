/*
 * Wraps Handler dispatch so that any Exception from a message or posted runnable is caught and
 * reported as ERROR_INTERNAL.
 */
package com.netflix.nfgsdk.internal.stats

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.netflix.android.api.stats.StatsStatus

/**
 * The stats network thread's handler: an exception thrown by a posted send or fetch goes to the listener
 * as ERROR_INTERNAL instead of ending the thread.
 */
class StatsNetworkHandler(looper: Looper, private val listener: ErrorListener) : Handler(looper) {

    interface ErrorListener {
        fun onError(errorStatus: StatsStatus, e: Exception)
    }

    override fun dispatchMessage(msg: Message) {
        try {
            // Only Exception is caught; Errors still propagate, and a caught message counts as
            // handled.
            super.dispatchMessage(msg)
        } catch (e: Exception) {
            listener.onError(StatsStatus.ERROR_INTERNAL, e)
        }
    }
}
