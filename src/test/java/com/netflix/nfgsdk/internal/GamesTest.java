/*
 * Drives the leaderboard and stats front ends against StandInServer through an anonymous
 * InternalSdk, which hands over the test's platform and context and records every handled
 * exception. Each test starts the server, runs init to sign in, then picks profiles with select
 * before it submits stats or reads boards. Every asynchronous call goes through answer or await,
 * which pump the main looper until the callback fills an AtomicReference. silence swaps the server
 * for a socket that accepts connections and never replies, so a call can be caught in flight;
 * release drops those connections, and tearDown closes both.
 */
package com.netflix.nfgsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.netflix.android.api.common.FetchDirection;
import com.netflix.android.api.leaderboard.LeaderboardPage;
import com.netflix.android.api.leaderboard.LeaderboardStatus;
import com.netflix.android.api.leaderboard.Leaderboards;
import com.netflix.android.api.stats.StatItem;
import com.netflix.android.api.stats.Stats;
import com.netflix.android.api.stats.StatsStatus;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.service.Waits;
import com.netflix.mediaclient.service.user.LoginParams;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.nfgsdk.internal.stats.StatsSubmitter;
import com.netflix.nfgsdk.internal.stats.db.StatsDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import standin.server.StandInServer;

/** Leaderboards and stats built as the SDK object builds them, on the real platform, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {
    private final GameAppContext context = Waits.gameContext();
    private final NetflixPlatform platform = NetflixPlatformProvider.INSTANCE.createNetflixPlatform(context);
    /**
     * Collects every throwable passed to the sdk's logHandledException, in order; the first test
     * checks its size and the first message.
     */
    private final List<Throwable> handled = new CopyOnWriteArrayList<>();
    /** The SDK object as leaderboards and stats see it. */
    private final InternalSdk sdk = new InternalSdk() {
        public NetflixPlatform getPlatform() {
            return platform;
        }

        public GameAppContext getAppContext() {
            return context;
        }

        public void logHandledException(Throwable throwable) {
            handled.add(throwable);
        }
    };
    /**
     * Set by init from the platform's init callback; it is null until init has run, so select only
     * works after init.
     */
    private UserAgent agent;
    /**
     * Non-null only after silence has run, which is how tearDown knows to close it and the held
     * connections.
     */
    private ServerSocket silent;
    /**
     * Connections the silence thread accepted and never answered; that thread writes them while
     * the test reads, hence the copy-on-write list.
     */
    private final List<Socket> held = new CopyOnWriteArrayList<>();
    /** Stats holds its callbacks weakly, as a game keeps its own: the test keeps them here. */
    private final List<Object> callbacks = new CopyOnWriteArrayList<>();

    /**
     * Returns its argument unchanged after adding it to callbacks, so a callback can be wrapped
     * inline where Stats receives it.
     */
    private <T> T keep(T callback) {
        callbacks.add(callback);
        return callback;
    }

    @After
    public void tearDown() throws Exception {
        StandInServer.stop();
        // Closing silent makes the accept loop throw, which ends its thread, and release then
        // drops any connection still held.
        if (silent != null) {
            silent.close();
            release();
        }
    }

    /** Runs the call and waits, running the main looper, for what its callback gets. */
    private static <T> T answer(Consumer<Consumer<T>> call) throws InterruptedException {
        AtomicReference<T> got = new AtomicReference<>();
        // The callback only stores its value, so a callback that delivers null counts as no answer
        // and fails the assertion in await.
        call.accept(got::set);
        return await(got);
    }

    private static <T> T await(AtomicReference<T> got) throws InterruptedException {
        // Up to 3500 rounds of idling the main looper and sleeping 10 ms, about 35 seconds, so
        // callbacks posted to the main thread run while work on other threads finishes.
        for (int i = 0; i < 3500 && got.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", got.get() != null);
        return got.get();
    }

    private void init() throws Exception {
        // Waits for the init callback to report done before taking the user agent from it, then
        // signs in and asserts that the login succeeded.
        Waits.Init init = new Waits.Init();
        platform.addInitCallback(init);
        platform.init();
        Waits.await(init.done);
        agent = init.userAgent;
        assertTrue(GamesTest.<Status>answer(c -> agent.loginUser(new LoginParams("ada@example.com", "analytical-engine", null), (s, p) -> c.accept(s))).isSucceeded());
    }

    /**
     * The tests pass an empty PIN for P-ADA-KIDS and 1815 for P-ADA-MAIN.
     */
    private void select(String pin, String guid) throws Exception {
        assertTrue(GamesTest.<Status>answer(c -> agent.selectProfile(pin, guid, (s, p) -> c.accept(s))).isSucceeded());
    }

    /** Stops the stand-in server and listens on its port, holding every connection unanswered until released. */
    private void silence() throws Exception {
        // The server is stopped first to free the port, and reuse-address lets the bind succeed
        // while the just-closed port may still be in TIME_WAIT.
        StandInServer.stop();
        silent = new ServerSocket();
        silent.setReuseAddress(true);
        silent.bind(new InetSocketAddress("localhost", 47017));
        // The loop never reads or writes, so each request hangs until release closes its socket;
        // it ends only when tearDown closes silent and accept throws.
        new Thread(() -> {
            try {
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception closed) {
                // tearDown
            }
        }).start();
    }

    /** Waits for a held connection, so the call is under way. */
    private void awaitHeld() throws InterruptedException {
        // Polls 500 times at 10 ms, about 5 seconds, for the first connection to reach the silent
        // socket.
        for (int i = 0; i < 500 && held.isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue("no request", !held.isEmpty());
    }

    private void release() throws Exception {
        // Closing a held socket ends the waiting request with a broken connection instead of an
        // answer.
        for (Socket socket : held) {
            socket.close();
        }
        held.clear();
    }

    private static Set<Thread> timerThreads() {
        // Snapshots every live thread and keeps those named callbackTimer, so two snapshots can be
        // diffed to count the timer threads started in between.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        threads.removeIf(t -> !t.getName().equals("callbackTimer"));
        return threads;
    }

    private static String names(LeaderboardPage page) {
        StringBuilder sb = new StringBuilder();
        // Each entry is rank, player name and score run together, followed by the previous and
        // next cursor; rank 1, Kids, 9, with no previous cursor and next cursor 1, gives "1Kids9
        // <null|1>".
        page.entries.forEach(e -> sb.append(e.rank).append(e.playerName).append(e.score));
        return sb + " <" + page.previousCursor + "|" + page.nextCursor + ">";
    }

    @Test
    public void leaderboardsRankTheSubmittedStatsPageByCursorAndTellEveryFailure() throws Exception {
        StandInServer.start();
        // Both objects share the sdk's platform and so see the same sign-in and profile.
        Leaderboards boards = new com.netflix.nfgsdk.internal.leaderboard.LeaderboardsImpl(
                com.netflix.nfgsdk.internal.leaderboard.a.LeaderboardClImpl.INSTANCE, sdk);
        Stats stats = new StatsSubmitter(com.netflix.nfgsdk.internal.stats.b.StatsClImpl.INSTANCE, sdk);
        // Before init the platform refuses; after init and login, but before a profile is picked,
        // the refusal changes to a missing profile.
        assertEquals(LeaderboardStatus.ERROR_PLATFORM_NOT_INITIALIZED,
                GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(c -> boards.getTopEntries("wins", 5, c::accept)).status);
        init();
        assertEquals(LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED,
                GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(c -> boards.getTopEntries("wins", 5, c::accept)).status);

        // Two profiles submit to the same wins board, 9 and 7, so P-ADA-MAIN, selected last, is
        // the current player and ranks second.
        select("", "P-ADA-KIDS");
        answer(c -> stats.submitStatNow(new StatItem("wins", 9), keep(c::accept)));
        select("1815", "P-ADA-MAIN");
        answer(c -> stats.submitStatNow(new StatItem("wins", 7), keep(c::accept)));

        // A one-entry top page holds rank 1 with next cursor 1. NEXT from that cursor gives rank 2
        // with previous cursor 1 and no next. PREVIOUS from cursor 1, with room for five, still
        // gives only rank 1, because nothing ranks above it.
        Leaderboards.LeaderboardEntriesResult top = answer(c -> boards.getTopEntries("wins", 1, c::accept));
        assertEquals("1Kids9 <null|1>", names(top.page));
        assertEquals("2Ada7 <1|null>", names(GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(
                c -> boards.getMoreEntries("wins", top.page.nextCursor, 1, FetchDirection.NEXT, c::accept)).page));
        assertEquals("1Kids9 <null|1>", names(GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(
                c -> boards.getMoreEntries("wins", "1", 5, FetchDirection.PREVIOUS, c::accept)).page));
        // With one entry, the page around the current player is rank 2 alone, and the board counts
        // two entries in all.
        assertEquals("2Ada7 <1|null>", names(GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(
                c -> boards.getEntriesAroundCurrentPlayer("wins", 1, c::accept)).page));
        assertEquals(2, GamesTest.<Leaderboards.LeaderboardEntryResult>answer(c -> boards.getCurrentPlayerEntry("wins", c::accept)).entry.rank);
        Leaderboards.LeaderboardInfoResult info = answer(c -> boards.getLeaderboardInfo("wins", c::accept));
        assertEquals("wins 2", info.info.name + " " + info.info.entryCount);

        for (String bad : new String[]{"", "losses"}) {
            assertEquals(bad, LeaderboardStatus.ERROR_VALIDATION,
                    GamesTest.<Leaderboards.LeaderboardInfoResult>answer(c -> boards.getLeaderboardInfo(bad, c::accept)).status);
        }
        assertEquals(LeaderboardStatus.ERROR_VALIDATION, GamesTest.<Leaderboards.LeaderboardEntriesResult>answer(
                c -> boards.getMoreEntries("wins", "x", 1, FetchDirection.NEXT, c::accept)).status);
        // Exactly two handled exceptions are logged, the first for the info fetch of losses, so
        // the empty name is refused without logging one.
        assertTrue(handled.size() == 2 && handled.get(0).getMessage().equals("fetchInfolosses"));

        // A switch to another profile (offline, from the kept list) and a sign-out while the server is silent.
        silence();
        AtomicReference<Leaderboards.LeaderboardEntriesResult> switched = new AtomicReference<>();
        boards.getTopEntries("wins", 5, switched::set);
        awaitHeld();
        // With no active network the profile switch is served from the kept list and does not wait
        // on the silent port; awaitHeld before it ensures the board request is already in flight.
        shadowOf(context.getContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        select("", "P-ADA-KIDS");
        // Once the switch is done, releasing the held connection lets the pending request end, and
        // it reports the profile switch instead of a network failure.
        release();
        assertEquals(LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH, await(switched).status);
        AtomicReference<Leaderboards.LeaderboardEntryResult> signedOut = new AtomicReference<>();
        boards.getCurrentPlayerEntry("wins", signedOut::set);
        awaitHeld();
        // The posted message runs on the same looper only after the sign-out listeners, so release
        // comes after the sign-out is known and the request reports the missing profile.
        agent.requestMslLogout();
        CountDownLatch told = new CountDownLatch(1); // the listeners are told on the agents' thread
        new Handler(platform.getServiceManager().getWorkerThread().getLooper()).post(told::countDown);
        Waits.await(told);
        release();
        assertEquals(LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED, await(signedOut).status);
        assertEquals("a sign-out is no failure", 2, handled.size());
    }

    @Test
    public void statsAreQueuedSentKeptThroughANetworkFailureAndTimedOut() throws Exception {
        StandInServer.start();
        init();
        // The snapshot is taken before the StatsSubmitter exists, so any callbackTimer thread
        // found later beyond these started after this point.
        Set<Thread> timers = timerThreads();
        Stats stats = new StatsSubmitter(com.netflix.nfgsdk.internal.stats.b.StatsClImpl.INSTANCE, sdk);
        assertEquals(StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED,
                GamesTest.<Stats.SubmitStatResult>answer(c -> stats.submitStatNow(new StatItem("wins", 1), keep(c::accept))).status);
        assertEquals(StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED,
                GamesTest.<Stats.AggregatedStatResult>answer(c -> stats.getAggregatedStat("wins", keep(c::accept))).status);
        select("1815", "P-ADA-MAIN");
        // A profile with no submitted stat has a null aggregate, not zero.
        assertNull(GamesTest.<Stats.AggregatedStatResult>answer(c -> stats.getAggregatedStat("wins", keep(c::accept))).aggregatedStat);

        // submitStat only queues, and the next submitStatNow sends the queue first, so the server
        // adds 2 then 3 and answers 5.
        stats.submitStat(new StatItem("wins", 2));
        Stats.SubmitStatResult now = answer(c -> stats.submitStatNow(new StatItem("wins", 3), keep(c::accept)));
        assertEquals(StatsStatus.OK, now.status);
        assertEquals("the queued stat went first", 5, now.aggregatedStat.value);
        assertEquals(5, GamesTest.<Stats.AggregatedStatResult>answer(c -> stats.getAggregatedStat("wins", keep(c::accept))).aggregatedStat.value);

        // Without the server the queued stat stays; the waiting caller is told at once.
        StandInServer.stop();
        // With the server down, 4 is queued and the immediate 1 fails with ERROR_NETWORK.
        stats.submitStat(new StatItem("wins", 4));
        assertEquals(StatsStatus.ERROR_NETWORK,
                GamesTest.<Stats.SubmitStatResult>answer(c -> stats.submitStatNow(new StatItem("wins", 1), keep(c::accept))).status);
        Set<Thread> started = timerThreads();
        started.removeAll(timers);
        assertEquals("one timer thread for both calls", 1, started.size());
        // A second StatsDatabase on the same context reads the queue the submitter writes: only 4
        // is left, so the 1 that failed in submitStatNow was not kept.
        StatsDatabase queue = new StatsDatabase(context.getContext()); // the stats queue
        assertEquals(4, queue.getStats("P-ADA-MAIN").get(0).getValue());
        assertEquals(1, queue.getStats("P-ADA-MAIN").size());

        // The network returns: its callback sends the kept stat.
        StandInServer.resume();
        ConnectivityManager connectivity = context.getContext().getSystemService(ConnectivityManager.class);
        // Fires onAvailable on every network callback registered with the ConnectivityManager
        // shadow, as if the network had come back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        // Polls about 5 seconds for the P-ADA-MAIN queue to empty; the total is then 5 plus the
        // kept 4, which is 9, and the failed 1 is never counted.
        for (int i = 0; i < 500 && !queue.getStats("P-ADA-MAIN").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertTrue(queue.getStats("P-ADA-MAIN").isEmpty());
        assertEquals(9, GamesTest.<Stats.AggregatedStatResult>answer(c -> stats.getAggregatedStat("wins", keep(c::accept))).aggregatedStat.value);

        // Against the silent port both calls wait for an answer that never comes, and each ends
        // with ERROR_TIMED_OUT within the roughly 35 seconds that await allows.
        silence();
        AtomicReference<Stats.SubmitStatResult> submitted = new AtomicReference<>();
        stats.submitStatNow(new StatItem("wins", 1), keep(submitted::set));
        AtomicReference<Stats.AggregatedStatResult> aggregated = new AtomicReference<>();
        stats.getAggregatedStat("wins", keep(aggregated::set));
        assertEquals(StatsStatus.ERROR_TIMED_OUT, await(submitted).status);
        assertEquals(StatsStatus.ERROR_TIMED_OUT, await(aggregated).status);
    }
}
