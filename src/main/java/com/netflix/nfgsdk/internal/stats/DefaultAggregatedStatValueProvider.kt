/*
 * A stateless function object that maps a user agent to a new AggregatedStatRequest bound to it,
 * so every call builds a fresh request.
 */
package com.netflix.nfgsdk.internal.stats

import com.netflix.mediaclient.service.user.UserAgent

/**
 * Gives the aggregated-value request for a user.
 */
object DefaultAggregatedStatValueProvider : (UserAgent) -> com.netflix.nfgsdk.internal.stats.a.AggregatedStatRequest {
    override fun invoke(userAgent: UserAgent) = com.netflix.nfgsdk.internal.stats.a.AggregatedStatRequest(userAgent)
}
