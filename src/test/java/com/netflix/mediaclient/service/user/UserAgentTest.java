/*
 * Drives UserAgentImpl, as the platform provider creates it, against StandInServer through
 * password and SSO sign-in, profile selection online and offline, every logout path, the
 * shared-logout check and credential bookkeeping. Each test starts the server, builds and inits a
 * platform, and attaches the listener. Calling startPlatform again mid-test shows what a restart
 * keeps. Results arrive on other threads, so Answer latches and the notices queue carry them to
 * the test thread, with ten-second limits that fail rather than hang.
 */
package com.netflix.mediaclient.service.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;
import android.os.Handler;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.NetflixPlatform;
import com.netflix.mediaclient.service.NetflixPlatformProvider;
import com.netflix.mediaclient.service.Waits;
import com.netflix.mediaclient.service.webclient.model.leafs.game.login.NgpLoginConfigurationResponse;
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;
import com.netflix.nfgsdk.internal.GameAppContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

/** The user agent as the provider creates it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserAgentTest {
    /**
     * Kept for the whole test; a restart reuses it, so whatever the first platform stored is
     * visible to the next.
     */
    private GameAppContext context;
    /**
     * Replaced by every startPlatform call; workerHandler and the service lookups use the most
     * recent one.
     */
    private NetflixPlatform platform;
    /**
     * The agent from setUp's platform, and the only one the listener is attached to; a restarted
     * platform's agent is returned, not stored here.
     */
    private UserAgentImpl agent;
    /**
     * Thread-safe and unbounded, so listener callbacks can add from any thread while nextNotice
     * takes the notices in order.
     */
    private final BlockingQueue<String> notices = new LinkedBlockingQueue<>();

    /** Records the user status notices as "login", "logout:<reason>", "profile:<changed>". */
    private final UserStatusListener listener = new UserStatusListener() {
        @Override
        public void onLogin() {
            notices.add("login");
        }

        @Override
        public void onLogout(UserAgent.LogoutReason reason) {
            notices.add("logout:" + reason);
        }

        @Override
        public void onProfileChange(boolean changed) {
            notices.add("profile:" + changed);
        }
    };

    /** A UserAgentCallback (or SSO or shared-logout callback) whose answer a test waits for. */
    static final class Answer implements UserAgentCallback, SsoSignInFlow.Callback, SharedLogoutCheckCallback {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback thread and read by the test after the latch, hence volatile.
         */
        volatile Status status;
        volatile UserProfile profile;
        /**
         * Set only by the shared-logout callback; status and profile stay null for that kind of
         * answer.
         */
        volatile boolean logout;

        @Override
        public void onResult(Status status, UserProfile profile) {
            this.status = status;
            this.profile = profile;
            done.countDown();
        }

        @Override
        public void onSsoLoginComplete(Status status) {
            // An SSO completion carries no profile, so it reuses onResult with null.
            onResult(status, null);
        }

        @Override
        public void onSharedLogoutCheckDone(boolean logout) {
            this.logout = logout;
            done.countDown();
        }

        Answer await() throws InterruptedException {
            // Returns this so that a call and its wait can chain, as in none.await().code().
            Waits.await(done);
            return this;
        }

        StatusCode code() {
            return status.getStatusCode();
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server starts first, so the platform's init can already reach it.
        StandInServer.start();
        context = Waits.gameContext();
        agent = startPlatform();
        // The listener is added after init, so the first notice a test reads comes from its own
        // actions.
        agent.addListener(listener);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /** Creates the platform through the provider, as the SDK does, and waits for its init. */
    private UserAgentImpl startPlatform() throws InterruptedException {
        platform = NetflixPlatformProvider.INSTANCE.createNetflixPlatform(context);
        Waits.Init init = new Waits.Init();
        platform.addInitCallback(init);
        platform.init();
        Waits.await(init.done);
        // A failed init stops the test here; on success the callback holds the agent, which is
        // cast to the implementation the tests need.
        assertNull(init.failure);
        return (UserAgentImpl) init.userAgent;
    }

    private Answer login(String email, String password) throws InterruptedException {
        Answer answer = new Answer();
        agent.loginUser(new LoginParams(email, password, null), answer);
        return answer.await();
    }

    private Answer select(String pin, String guid) throws InterruptedException {
        Answer answer = new Answer();
        agent.selectProfile(pin, guid, answer);
        return answer.await();
    }

    private String nextNotice() throws InterruptedException {
        // Gives null after 10 seconds with no notice, which makes the following equality check
        // fail instead of hanging.
        return notices.poll(10, TimeUnit.SECONDS);
    }

    private Handler workerHandler() {
        // A handler on the service manager's worker thread, for running SsoSignInFlow directly.
        return new Handler(platform.getServiceManager().getWorkerThread().getLooper());
    }

    private static boolean uiShown(String call) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // The UI host is seen only through its log lines under nf_uiHost, and a line must
            // match the call exactly; polls 200 times at 50 ms, about ten seconds.
            if (ShadowLog.getLogsForTag("nf_uiHost").stream().anyMatch(item -> item.msg.equals(call))) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    private static String[] guids(UserProfile[] profiles) {
        // Keeps the profile order, so the array comparison also checks the order.
        return java.util.Arrays.stream(profiles).map(UserProfile::getProfileGuid).toArray(String[]::new);
    }

    @Test
    public void passwordSignInLoadsProfilesTellsListenersAndIsKeptAcrossRestart() throws Exception {
        NgpLoginConfigurationResponse.RecaptchaConfiguration[] recaptcha = new NgpLoginConfigurationResponse.RecaptchaConfiguration[1];
        CountDownLatch configured = new CountDownLatch(1);
        // If the configuration fails, the latch is never counted down, so the wait below times out
        // instead of passing.
        agent.getNgpLoginConfiguration(new UserAgent.NgpLoginConfigCallback() {
            @Override
            public void onLoginConfigFail(Status status) {
            }

            @Override
            public void onLoginConfigSuccess(NgpLoginConfigurationResponse response) {
                recaptcha[0] = response.getResult().getData().getAcquisitionLoginConfiguration().getRecaptchaConfiguration();
                configured.countDown();
            }
        });
        Waits.await(configured);
        assertEquals("standin-site-key-6Lc0", recaptcha[0].getSiteKey());
        assertEquals(8000, recaptcha[0].getTimeoutMs());

        // A wrong password gives SIGNIN_INVALID_CREDENTIALS, leaves the user signed out and loads
        // no profiles.
        assertEquals(StatusCode.SIGNIN_INVALID_CREDENTIALS, login("ada@example.com", "wrong").code());
        assertFalse(agent.isUserLoggedIn());
        assertNull(agent.getAllProfiles());

        Answer ok = login("ada@example.com", "analytical-engine");
        assertEquals(StatusCode.OK, ok.code());
        // The failed attempt queued nothing, so the first notice belongs to the successful
        // sign-in.
        assertEquals("only the right password is told", "login", nextNotice());
        assertEquals(UserAgent.UserState.SignedIn, agent.getUserState());
        assertArrayEquals(new String[]{"P-ADA-MAIN", "P-ADA-KIDS"}, guids(agent.getAllProfiles()));
        // The credential registry carries the account's user id once sign-in succeeds.
        assertEquals("U-1001", agent.getMSLUserCredentialRegistry().getUserId());

        // A second platform over the same context comes up already signed in with both profiles,
        // without a new sign-in.
        UserAgentImpl restarted = startPlatform();
        assertTrue(restarted.isUserLoggedIn());
        assertArrayEquals(new String[]{"P-ADA-MAIN", "P-ADA-KIDS"}, guids(restarted.getAllProfiles()));
        // Seen as GameUserManager, the same agent holds the two profiles.
        assertEquals(2, ((GameUserManager) restarted).getProfiles().size());
    }

    @Test
    public void ssoSignInWithTheSharedStoreToken() throws Exception {
        // The shared store the SSO flow reads its token from.
        NgpStoreApi store = platform.getServiceManager().getNgpStore();
        Answer none = new Answer();
        // With the store empty, the flow ends with SIGNIN_NO_SSO_TOKEN.
        new SsoSignInFlow(workerHandler(), agent, platform.getServiceManager().getAgent(com.netflix.mediaclient.service.msl.MslAgent.class), store).start(none);
        assertEquals(StatusCode.SIGNIN_NO_SSO_TOKEN, none.await().code());
        // Through the agent, the same missing token leads to the password UI instead.
        agent.startSsoFlow();
        assertTrue(uiShown("showLoginPasswordUi"));

        // A token the server does not accept is reported as CONSUME_SSO_TOKEN_INVALID and leaves
        // the user signed out.
        standin.store.SharedDeviceStore.write(context.getContext(), "sso", "{\"token\":\"forged\",\"writer\":\"com.other.game\"}");
        Answer invalid = new Answer();
        new SsoSignInFlow(workerHandler(), agent, platform.getServiceManager().getAgent(com.netflix.mediaclient.service.msl.MslAgent.class), store).start(invalid);
        assertEquals(StatusCode.CONSUME_SSO_TOKEN_INVALID, invalid.await().code());
        assertFalse(agent.isUserLoggedIn());

        // A token the server accepts signs the user in and leads on to the profile gate.
        standin.store.SharedDeviceStore.write(context.getContext(), "sso", "{\"token\":\"sso-ada-7f3e\",\"writer\":\"com.other.game\"}");
        agent.startSsoFlow();
        assertTrue(uiShown("showProfileGate ssoTokenSignIn"));
        // Checked only after the UI log line appears, since startSsoFlow returns before sign-in
        // has finished.
        assertTrue(agent.isUserLoggedIn());
        assertEquals("U-1001", agent.getMSLUserCredentialRegistry().getUserId());
    }

    @Test
    public void profilesRefreshSelectWithPinOnlineAndOfflineAndTokenRenewal() throws Exception {
        login("ada@example.com", "analytical-engine");
        assertEquals("login", nextNotice());
        // Before any profile is chosen, the language is the device's.
        assertEquals("device language without a profile", "en-US", agent.getCurrentAppLanguage());
        Answer refreshed = new Answer();
        agent.refreshProfiles(refreshed);
        assertEquals(StatusCode.OK, refreshed.await().code());

        // A wrong PIN fails with PROFILE_PIN_INVALID and leaves no current profile.
        assertEquals(StatusCode.PROFILE_PIN_INVALID, select("0000", "P-ADA-MAIN").code());
        assertNull(agent.getCurrentProfile());
        // The PIN the server accepts for the main profile.
        Answer selected = select("1815", "P-ADA-MAIN");
        assertEquals(StatusCode.OK, selected.code());
        assertEquals("profile:true", nextNotice());
        assertEquals("P-ADA-MAIN", agent.getCurrentProfileGuid());
        // The language now comes from the selected profile, and the profile is activated online.
        assertEquals("en", agent.getCurrentAppLanguage());
        assertTrue(agent.isCurrentProfileActivated());
        assertEquals(UserAgent.UserState.ProfileSelected, agent.getUserState());
        // The current profile's gamer access token, kept to show that an empty renewal changes
        // nothing.
        String token = ((UserProfileImpl) agent.getCurrentProfile()).getGamerAccessToken();
        assertNotNull(token);
        agent.onGamerAccessTokenRenewed("");
        assertEquals("an empty token is ignored", token, ((UserProfileImpl) agent.getCurrentProfile()).getGamerAccessToken());
        agent.onGamerAccessTokenRenewed("renewed-token");
        // The renewed token was stored, because a freshly started platform's current profile
        // already has it.
        assertEquals("renewed-token", ((UserProfileImpl) startPlatform().getCurrentProfile()).getGamerAccessToken());

        // Offline the kept list is used: the PIN is checked against its digest, the profile is not activated.
        ConnectivityManager connectivity = context.getContext().getSystemService(ConnectivityManager.class);
        // With no active network, selection can only use what the earlier online fetch kept.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(StatusCode.PROFILE_PIN_INVALID, select("1234", "P-ADA-MAIN").code());
        // A guid that is missing from the kept list gives PROFILE_NOT_FOUND.
        assertEquals(StatusCode.PROFILE_NOT_FOUND, select("", "P-NOBODY").code());
        // The kids profile is selected with an empty PIN and brings its own language, but offline
        // it stays unactivated.
        assertEquals(StatusCode.OK, select("", "P-ADA-KIDS").code());
        assertEquals("profile:true", nextNotice());
        assertEquals("fr", agent.getCurrentAppLanguage());
        assertFalse(agent.isCurrentProfileActivated());
        // The right PIN still passes offline, and switching back to the main profile notifies
        // again.
        assertEquals(StatusCode.OK, select("1815", "P-ADA-MAIN").code());
        assertEquals("profile:true", nextNotice());
    }

    @Test
    public void signOutRequestsTellListenersAndClearCredentials() throws Exception {
        Answer refused = new Answer();
        // Logging out while signed out still succeeds and queues no notice, so the next notice is
        // the login below.
        agent.logoutUser(refused);
        assertTrue("signed out: nothing to do", refused.await().status.isSucceeded());
        com.netflix.mediaclient.service.msl.MslAgent msl = platform.getServiceManager().getAgent(com.netflix.mediaclient.service.msl.MslAgent.class);

        login("ada@example.com", "analytical-engine");
        assertEquals("login", nextNotice());
        Answer done = new Answer();
        agent.logoutUser(done);
        assertEquals(StatusCode.OK, done.await().code());
        assertEquals("logout:UserInitiated", nextNotice());
        assertFalse(agent.isUserLoggedIn());
        // Logout drops the agent's credential registry, and the MSL agent's credentials for that
        // user id.
        assertNull(agent.getMSLUserCredentialRegistry());
        assertFalse(msl.hasCredentials("U-1001"));

        login("ada@example.com", "analytical-engine");
        assertEquals("login", nextNotice());
        // requestMslLogout tells listeners the reason MSL.
        agent.requestMslLogout();
        assertEquals("logout:MSL", nextNotice());

        // The SSO sign-in after the MSL logout lets the next logout through.
        standin.store.SharedDeviceStore.write(context.getContext(), "sso", "{\"token\":\"sso-ada-7f3e\",\"writer\":\"com.other.game\"}");
        agent.startSsoFlow();
        assertTrue(uiShown("showProfileGate ssoTokenSignIn"));
        // The shared logout goes through only because of the SSO sign-in just before it.
        agent.requestSharedLogout();
        assertEquals("logout:SharedLogout", nextNotice());

        login("ada@example.com", "analytical-engine");
        assertEquals("login", nextNotice());
        // requestNgpAccessLogout passes the reason it is given on to listeners.
        agent.requestNgpAccessLogout(UserAgent.LogoutReason.UserInitiated);
        assertEquals("logout:UserInitiated", nextNotice());
        Answer afterLogout = new Answer();
        agent.refreshProfiles(afterLogout);
        // Once signed out, refreshing profiles fails with USER_NOT_AUTHORIZED instead of using
        // stale data.
        assertEquals(StatusCode.USER_NOT_AUTHORIZED, afterLogout.await().code());
    }

    /**
     * Runs performSharedLogoutCheck and returns whether it asked for a logout.
     */
    private boolean sharedLogoutCheck() throws InterruptedException {
        Answer answer = new Answer();
        agent.performSharedLogoutCheck(answer);
        return answer.await().logout;
    }

    @Test
    public void sharedLogoutCheckWeighsWriterAndTime() throws Exception {
        login("ada@example.com", "analytical-engine");
        NgpStoreApi store = platform.getServiceManager().getNgpStore();
        // Taken just after sign-in; a blob written one minute before or after this time decides
        // each check.
        long signedIn = System.currentTimeMillis();
        store.writeLogoutStore(new NgpStoreApi.LogoutStoreBlob("com.other.game", signedIn - 60_000));
        assertFalse("older than the last sign-in", sharedLogoutCheck());
        store.writeLogoutStore(new NgpStoreApi.LogoutStoreBlob("com.other.game", signedIn + 60_000));
        // A blob from another package that is newer than the sign-in asks for a logout.
        assertTrue(sharedLogoutCheck());

        // With nf_shared_logout_off set to true, the check answers false during the call itself,
        // before any wait.
        context.getContext().getSharedPreferences("nfxpref", 0).edit().putString("nf_shared_logout_off", "true").commit();
        Answer off = new Answer();
        agent.performSharedLogoutCheck(off);
        assertEquals("answered at once", 0, off.done.getCount());
        assertFalse(off.logout);
        // Removed so that the last check runs normally.
        context.getContext().getSharedPreferences("nfxpref", 0).edit().remove("nf_shared_logout_off").commit();

        Answer done = new Answer();
        agent.logoutUser(done);
        done.await();
        // This app's own logoutUser writes a blob newer than the sign-in, yet the check gives
        // false because this app wrote it.
        assertFalse("the app's own logout blob", sharedLogoutCheck());
    }

    @Test
    public void credentialRegistriesCookiesAndOneTimeDelete() throws Exception {
        login("ada@example.com", "analytical-engine");
        // The kids profile is selected with an empty PIN, so the credential lookups below are
        // keyed by its guid.
        select("", "P-ADA-KIDS");
        // Only the selected profile's guid finds a registry; another guid or an empty one gives
        // null.
        assertEquals("P-ADA-KIDS", agent.getMSLUserCredentialRegistry("P-ADA-KIDS").getUserId());
        assertNull(agent.getMSLUserCredentialRegistry("P-ADA-MAIN"));
        assertNull(agent.getMSLUserCredentialRegistry(""));
        assertNotNull(agent.getUserCredentialRegistry("P-ADA-KIDS"));
        assertNull(agent.getUserCredentialRegistry("P-ADA-MAIN"));
        // Clearing all cookies also drops the user credential registry for the selected profile.
        agent.clearAllCookies();
        assertNull(agent.getUserCredentialRegistry("P-ADA-KIDS"));

        // On the first sign-in there is nothing to delete.
        assertFalse(agent.oneTimeDeleteUserData());
        Answer done = new Answer();
        agent.logoutUser(done);
        done.await();
        login("ada@example.com", "analytical-engine");
        assertFalse("the same user again", agent.oneTimeDeleteUserData());
        Answer again = new Answer();
        agent.logoutUser(again);
        again.await();
        // A different account signing in after a logout makes the deletion happen once; a second
        // call in the same session returns false.
        login("alan@example.com", "bombe-1940");
        assertTrue("another user", agent.oneTimeDeleteUserData());
        assertFalse("only once", agent.oneTimeDeleteUserData());
    }
}
