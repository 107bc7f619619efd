/*
 * Static helpers that stamp new stats with a fresh UUID and the current time, wrap them into
 * results for the game, and judge their age.
 */
package com.netflix.nfgsdk.internal.stats

import com.netflix.android.api.stats.AggregatedStat
import com.netflix.android.api.stats.StatItem
import com.netflix.android.api.stats.Stats
import com.netflix.android.api.stats.StatsStatus
import com.netflix.nfgsdk.internal.stats.db.Stat
import java.util.UUID

/**
 * Builds stats and the results handed to the game.
 */
class StatsUtil private constructor() {
    companion object {
        /** A stat older than this is no longer accepted, so it is dropped while the service is unavailable. */
        private const val MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000

        /**
         * Each call makes a distinct request UUID, so submitting the same item twice yields two
         * separate rows.
         */
        fun newStat(item: StatItem, profileGuid: String): Stat =
            Stat(item.name, item.value, profileGuid, UUID.randomUUID().toString(), System.currentTimeMillis())

        fun submitResult(status: StatsStatus, stat: Stat, aggregatedStat: AggregatedStat?): Stats.SubmitStatResult =
            Stats.SubmitStatResult(status, StatItem(stat.getName(), stat.getValue()), aggregatedStat)

        /**
         * The comparison is strict: a stat exactly 604800000 ms old is still kept, and one
         * millisecond more expires it.
         */
        fun isExpired(stat: Stat): Boolean = System.currentTimeMillis() - stat.createdAt > MAX_AGE_MS

        fun aggregatedResult(status: StatsStatus): Stats.AggregatedStatResult = Stats.AggregatedStatResult(status, null)
    }
}
