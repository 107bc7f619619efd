// Stand-in for the SDK's stats and leaderboard servers (part of the stand-in server, started only by tests and
// runs). Stats are kept per profile as they are submitted; a stat's aggregated value is the sum of the values
// the profile submitted. A leaderboard is named after a stat and ranks every profile that submitted it by that
// value, highest first; it exists once some profile submitted the stat. A cursor is the position on the board
// where the next or previous page starts. Every request names its profile and carries the auth token of the
// account the profile belongs to.
package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GameStatsOps {
    /** The request's profile (guid, name) when it belongs to the account of the request's auth token, else null. */
    public interface Profiles {
        JSONObject of(JSONObject request) throws Exception;
    }

    private static final Map<String, Map<String, Long>> totals = new ConcurrentHashMap<>();
    private static final Map<String, String> names = new ConcurrentHashMap<>();

    private GameStatsOps() {
    }

    public static void register(Profiles profiles) {
        totals.clear();
        names.clear();
        StandInServer.register("submitStats", request -> {
            Map<String, Long> stats = totals.computeIfAbsent(profile(profiles, request), p -> new ConcurrentHashMap<>());
            JSONArray submitted = request.getJSONArray("stats");
            JSONArray results = new JSONArray();
            for (int i = 0; i < submitted.length(); i++) {
                JSONObject stat = submitted.getJSONObject(i);
                String name = stat.getString("name");
                if (name.isEmpty()) {
                    throw new StandInServer.Failure(400, "INVALID_REQUEST", "a stat needs a name");
                }
                results.put(new JSONObject().put("name", name).put("value", stats.merge(name, stat.getLong("value"), Long::sum)));
            }
            return new JSONObject().put("results", results);
        });
        StandInServer.register("aggregatedStat", request -> {
            String name = request.getString("name");
            Long value = totals.getOrDefault(profile(profiles, request), Map.of()).get(name);
            JSONObject answer = new JSONObject().put("name", name);
            return value == null ? answer : answer.put("value", value.longValue());
        });
        StandInServer.register("leaderboardInfo", request -> {
            profile(profiles, request);
            String name = request.getString("leaderboard");
            return new JSONObject().put("name", name).put("entryCount", board(name).size());
        });
        StandInServer.register("leaderboardEntry", request -> {
            String profile = profile(profiles, request);
            List<JSONObject> board = board(request.getString("leaderboard"));
            int at = position(board, profile);
            return at < 0 ? new JSONObject() : new JSONObject().put("entry", board.get(at).getJSONObject("entry"));
        });
        StandInServer.register("leaderboardTop", request -> {
            profile(profiles, request);
            return page(board(request.getString("leaderboard")), 0, maxEntries(request));
        });
        StandInServer.register("leaderboardAround", request -> {
            String profile = profile(profiles, request);
            List<JSONObject> board = board(request.getString("leaderboard"));
            int at = position(board, profile);
            int max = maxEntries(request);
            return at < 0 ? page(board, 0, 0) : page(board, Math.max(0, Math.min(at - max / 2, board.size() - max)), max);
        });
        StandInServer.register("leaderboardMore", request -> {
            profile(profiles, request);
            List<JSONObject> board = board(request.getString("leaderboard"));
            int max = maxEntries(request);
            int cursor;
            try {
                cursor = Integer.parseInt(request.getString("cursor"));
            } catch (NumberFormatException e) {
                cursor = -1;
            }
            if (cursor < 0 || cursor > board.size()) {
                throw new StandInServer.Failure(400, "INVALID_REQUEST", "bad cursor");
            }
            switch (request.getString("direction")) {
                case "NEXT":
                    return page(board, cursor, max);
                case "PREVIOUS":
                    return page(board, Math.max(0, cursor - max), Math.min(max, cursor));
                default:
                    throw new StandInServer.Failure(400, "INVALID_REQUEST", "bad direction");
            }
        });
    }

    private static String profile(Profiles profiles, JSONObject request) throws Exception {
        JSONObject profile = profiles.of(request);
        if (profile == null) {
            throw new StandInServer.Failure(404, "PROFILE_NOT_FOUND", "not a profile of this account");
        }
        names.put(profile.getString("guid"), profile.getString("name"));
        return profile.getString("guid");
    }

    private static int maxEntries(JSONObject request) throws Exception {
        int max = request.getInt("maxEntries");
        if (max < 1) {
            throw new StandInServer.Failure(400, "INVALID_REQUEST", "maxEntries must be positive");
        }
        return max;
    }

    /** The board's rows in rank order, each {"guid", "entry": {"name", "score", "rank"}}. */
    private static List<JSONObject> board(String name) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Long>> profile : totals.entrySet()) {
            Long score = profile.getValue().get(name);
            if (score != null) {
                rows.add(new JSONObject().put("guid", profile.getKey())
                        .put("entry", new JSONObject().put("name", names.get(profile.getKey())).put("score", score.longValue())));
            }
        }
        if (rows.isEmpty()) {
            throw new StandInServer.Failure(400, "INVALID_REQUEST", "no leaderboard " + name);
        }
        rows.sort((a, b) -> {
            try {
                int byScore = Long.compare(b.getJSONObject("entry").getLong("score"), a.getJSONObject("entry").getLong("score"));
                return byScore != 0 ? byScore : a.getString("guid").compareTo(b.getString("guid"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).getJSONObject("entry").put("rank", i + 1);
        }
        return rows;
    }

    private static int position(List<JSONObject> board, String profile) throws Exception {
        for (int i = 0; i < board.size(); i++) {
            if (board.get(i).getString("guid").equals(profile)) {
                return i;
            }
        }
        return -1;
    }

    /** Up to max rows from start, with the cursors of the pages before and after (none at either end). */
    private static JSONObject page(List<JSONObject> board, int start, int max) throws Exception {
        int end = Math.min(board.size(), start + max);
        JSONArray entries = new JSONArray();
        for (int i = start; i < end; i++) {
            entries.put(board.get(i).getJSONObject("entry"));
        }
        JSONObject page = new JSONObject().put("entries", entries);
        if (start > 0) {
            page.put("previousCursor", String.valueOf(start));
        }
        if (end < board.size()) {
            page.put("nextCursor", String.valueOf(end));
        }
        return page;
    }
}
