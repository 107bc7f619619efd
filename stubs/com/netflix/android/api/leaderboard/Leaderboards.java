// Stand-in for the games SDK's public API (not served anywhere): the game-facing leaderboard calls, their
// callbacks and results. Each result carries the call's status and, on success, its data.
package com.netflix.android.api.leaderboard;

import com.netflix.android.api.common.FetchDirection;

public interface Leaderboards {
    void getCurrentPlayerEntry(String leaderboardName, LeaderboardEntryCallback callback);

    void getEntriesAroundCurrentPlayer(String leaderboardName, int maxEntries, LeaderboardEntriesCallback callback);

    void getLeaderboardInfo(String leaderboardName, LeaderboardInfoCallback callback);

    void getMoreEntries(String leaderboardName, String cursor, int maxEntries, FetchDirection direction,
                        LeaderboardEntriesCallback callback);

    void getTopEntries(String leaderboardName, int maxEntries, LeaderboardEntriesCallback callback);

    interface LeaderboardEntryCallback {
        void onResult(LeaderboardEntryResult result);
    }

    interface LeaderboardEntriesCallback {
        void onResult(LeaderboardEntriesResult result);
    }

    interface LeaderboardInfoCallback {
        void onResult(LeaderboardInfoResult result);
    }

    final class LeaderboardEntryResult {
        public final LeaderboardStatus status;
        public final LeaderboardEntry entry;

        public LeaderboardEntryResult(LeaderboardStatus status, LeaderboardEntry entry) {
            this.status = status;
            this.entry = entry;
        }
    }

    final class LeaderboardEntriesResult {
        public final LeaderboardStatus status;
        public final LeaderboardPage page;

        public LeaderboardEntriesResult(LeaderboardStatus status, LeaderboardPage page) {
            this.status = status;
            this.page = page;
        }
    }

    final class LeaderboardInfoResult {
        public final LeaderboardStatus status;
        public final LeaderboardInfo info;

        public LeaderboardInfoResult(LeaderboardStatus status, LeaderboardInfo info) {
            this.status = status;
            this.info = info;
        }
    }
}
