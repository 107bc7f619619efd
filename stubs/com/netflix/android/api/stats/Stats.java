// Stand-in for the games SDK's public API (not served anywhere): the game-facing stats calls, their
// callbacks and results.
package com.netflix.android.api.stats;

public interface Stats {
    void getAggregatedStat(String statName, AggregatedStatCallback callback);

    void submitStat(StatItem statItem);

    void submitStatNow(StatItem statItem, SubmitStatCallback callback);

    interface SubmitStatCallback {
        void onResult(SubmitStatResult result);
    }

    interface AggregatedStatCallback {
        void onResult(AggregatedStatResult result);
    }

    final class SubmitStatResult {
        public final StatsStatus status;
        public final StatItem submittedStat;
        public final AggregatedStat aggregatedStat;

        public SubmitStatResult(StatsStatus status, StatItem submittedStat, AggregatedStat aggregatedStat) {
            this.status = status;
            this.submittedStat = submittedStat;
            this.aggregatedStat = aggregatedStat;
        }
    }

    final class AggregatedStatResult {
        public final StatsStatus status;
        public final AggregatedStat aggregatedStat;

        public AggregatedStatResult(StatsStatus status, AggregatedStat aggregatedStat) {
            this.status = status;
            this.aggregatedStat = aggregatedStat;
        }
    }
}
