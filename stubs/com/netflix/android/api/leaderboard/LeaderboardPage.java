// Stand-in for the games SDK's public API (not served anywhere): a page of leaderboard entries with the
// cursors for the pages before and after it (null where there is none).
package com.netflix.android.api.leaderboard;

import java.util.List;

public final class LeaderboardPage {
    public final List<LeaderboardEntry> entries;
    public final String previousCursor;
    public final String nextCursor;

    public LeaderboardPage(List<LeaderboardEntry> entries, String previousCursor, String nextCursor) {
        this.entries = entries;
        this.previousCursor = previousCursor;
        this.nextCursor = nextCursor;
    }
}
