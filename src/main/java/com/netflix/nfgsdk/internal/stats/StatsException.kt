/*
 * Carries a StatsStatus alongside the usual message and cause, so catch sites can turn a failure
 * into a result status.
 */
package com.netflix.nfgsdk.internal.stats

import com.netflix.android.api.stats.StatsStatus

/**
 * A failed stats request with the status it gives the callers.
 */
class StatsException(private val status: StatsStatus, message: String?, cause: Throwable? = null) :
    Exception(message, cause) {
    fun getStatus(): StatsStatus = status
}
