/*
 * Drives the SDK's sign-in, profile gate, menu and error screens under Robolectric against
 * StandInServer. Each test builds a host activity, creates the SDK on it and calls checkUserAuth
 * or a menu call. It then steps through what opens, using next() to create the activity the SDK
 * started and dialog() to reach its visible content. The reCAPTCHA and Play services static hooks
 * are set per test and reset in stop(). until() runs the main looper while background work
 * finishes, so every wait goes through it.
 */
package com.netflix.mediaclient.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import com.google.android.gms.common.*;
import com.google.android.gms.recaptcha.Recaptcha;
import com.netflix.android.api.events.NetflixSdkEventHandler;
import com.netflix.android.api.netflixsdk.NetflixSdkState;
import com.netflix.mediaclient.service.configuration.ConfigurationAgent;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.ui.auth.LoginActivity;
import com.netflix.mediaclient.ui.error.ErrorActivity;
import com.netflix.mediaclient.ui.profiles.ProfileGateActivity;
import com.netflix.nfgsdk.internal.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The SDK's screens as its calls and flows open them, with the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Host activity that every SDK call is made from; the SDK's screens are recorded as activities
     * started from it.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Handler callbacks append "visible" or "hidden" here in call order; menu() compares the whole
     * sequence.
     */
    private final List<String> ui = new CopyOnWriteArrayList<>();
    private NetflixSdkImpl sdk;
    /**
     * Written by the user-state handler and read inside until() loops, so volatile makes each new
     * state visible to the test thread.
     */
    private volatile NetflixSdkState state;

    /**
     * The hooks are static, so without this reset a refusal or latency set by one test would carry
     * into the next.
     */
    @After
    public void stop() {
        StandInServer.stop();
        GoogleApiAvailability.availability = null;
        Recaptcha.initFailure = null;
        Recaptcha.latencyMs = 0;
    }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due; idle(0) runs only
     * tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 2000 times with a 10 ms sleep each, about 20 s of real time, and fails with
     * "timed out" after that. Each round runs due main-looper tasks, then sleeps so that worker
     * threads can post their results.
     */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            idle(0);
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first text of every TextView, buttons and fields included, each followed by "|"; a
     * title "A" above a button "B" yields "A|B|".
     */
    private static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The last view with that text or hint (a button after a title). */
    private static TextView find(View v, String text) {
        // Matches the shown text or the hint, so empty input fields can be found by their hint.
        boolean is = v instanceof TextView && (text.equals(((TextView) v).getText() + "") || text.equals(((TextView) v).getHint() + ""));
        TextView found = is ? (TextView) v : null;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView f = find(((ViewGroup) v).getChildAt(i), text);
            // A later match replaces an earlier one, which gives the last in depth-first order;
            // with no match the result is null and a caller's click throws.
            found = f != null ? f : found;
        }
        return found;
    }

    /**
     * Screens show their content as AlertDialogs, so the latest dialog's decor view stands for the
     * screen currently open.
     */
    private static View dialog() {
        return ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
    }

    private static void ok(View dialog) {
        find(dialog, "OK").performClick();
    }

    /** The screen the SDK opened next, created. */
    private <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once.
        until(() -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), started[0].getComponent().getClassName());
        // Builds the started screen from its own intent and runs setup, so it creates and shows
        // its dialog as on a device.
        return Robolectric.buildActivity(screen, started[0]).setup().get();
    }

    /** The SDK starts signed out: SSO finds no token and falls back to the sign-in screen. */
    private LoginActivity start() throws Exception {
        StandInServer.start();
        sdk = new NetflixSdkImpl(new GameAppContext(game));
        sdk.addEventHandler(new NetflixSdkEventHandler() {
            public void onUserStateChange(NetflixSdkState s) { state = s; }
            public void onNetflixUiVisible() { ui.add("visible"); }
            public void onNetflixUiHidden() { ui.add("hidden"); }
        });
        // No token exists yet, so this call has to end on the sign-in screen; next() fails if
        // another screen opens.
        sdk.checkUserAuth(game);
        return next(LoginActivity.class);
    }

    private void playServices(long version) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // The version code sets which Play services checks pass. signInScreen shows 20200524
        // refused as too old and 20200525 accepted; Long.MAX_VALUE passes every version check.
        gms.setLongVersionCode(version);
        shadowOf(game.getPackageManager()).installPackage(gms);
    }

    private String submit(Activity login, String password) throws InterruptedException {
        View d = dialog();
        find(d, "Email").setText("ada@example.com");
        find(d, "Password").setText(password);
        View button = find(d, "Sign in");
        button.performClick();
        // The button stays disabled while an attempt runs, as signInScreen checks at 2999 ms. It
        // is enabled again once an error is shown, or the activity finishes on success.
        until(() -> button.isEnabled() || login.isFinishing());
        // Returned text includes any error code shown, which callers search for.
        return texts(d);
    }

    private UserAgent user() {
        return sdk.getPlatform().getServiceManager().getAgent(UserAgent.class);
    }

    private UserAgent signIn() throws Exception {
        LoginActivity login = start();
        playServices(Long.MAX_VALUE);
        submit(login, "analytical-engine");
        assertTrue(login.isFinishing());
        // A successful sign-in also starts the profile gate; clearing it keeps a later next() from
        // picking up that stale intent.
        shadowOf(game).clearNextStartedActivities();
        return user();
    }

    /** The reCAPTCHA refusals, then a wrong and the right password, which hands on to the profile gate. */
    @Test
    public void signInScreen() throws Exception {
        LoginActivity login = start();
        // No Play services package has been installed yet at this point.
        assertTrue(submit(login, "x").contains("NGP_GPS_NOT_INSTALLED"));
        playServices(20200524);
        assertTrue(submit(login, "x").contains("NGP_GPS_OLD_VERSION"));
        playServices(20200525);
        GoogleApiAvailability.availability = ConnectionResult.SERVICE_UPDATING;
        assertTrue(submit(login, "x").contains("NGP_GPS_UPDATING"));
        GoogleApiAvailability.availability = null;
        Recaptcha.initFailure = new Exception();
        assertTrue(submit(login, "x").contains("NGP_GPS_INIT_ERROR"));
        Recaptcha.initFailure = null;

        // The server asks for 8 s; the check waits 3 s at most.
        Recaptcha.latencyMs = 5000;
        // Email and password are still filled from the previous submit, so a bare click starts a
        // new attempt.
        View d = dialog();
        find(d, "Sign in").performClick();
        idle(2999);
        assertFalse(find(d, "Sign in").isEnabled());
        idle(1);
        assertTrue(texts(d).contains("NGP_GPS_TIME_OUT"));
        Recaptcha.latencyMs = 0;

        assertTrue(submit(login, "x").contains("SIGNIN_INVALID_CREDENTIALS"));
        submit(login, "analytical-engine");
        assertTrue(login.isFinishing() && user().isUserLoggedIn());
        ProfileGateActivity gate = next(ProfileGateActivity.class);
        until(() -> texts(dialog()).contains("Ada|Kids|"));
        find(dialog(), "Ada").performClick();
        find(dialog(), "PIN").setText("1815");
        ok(dialog());
        // The gate finishing and the handler reporting the chosen profile can arrive in either
        // order, so both are awaited together.
        until(() -> gate.isFinishing() && state != null && "P-ADA-MAIN".equals(state.getCurrentProfileGuid()));
        assertEquals("ProfileSelected", state.getUserState());

        // A freshly built sign-in screen is finished before its button is used. The click is then
        // refused with NGP_ACTIVITY_FINISHED, and d now refers to that screen's dialog.
        Robolectric.buildActivity(LoginActivity.class).setup().get().finish();
        find(d = dialog(), "Sign in").performClick();
        idle(0);
        assertTrue(texts(d).contains("NGP_ACTIVITY_FINISHED"));
    }

    /** A server without a site key. */
    @Test
    public void noSiteKey() throws Exception {
        StandInServer.start();
        // The data is edited before start(), so the login configuration the SDK fetches has no
        // siteKey.
        StandInServer.data().getJSONObject("loginConfiguration").getJSONObject("recaptchaConfiguration").remove("siteKey");
        LoginActivity login = start();
        playServices(Long.MAX_VALUE);
        assertTrue(submit(login, "analytical-engine").contains("NGP_NO_SITE_KEY"));
    }

    /** A server timeout under 1 s is kept at 1 s. */
    @Test
    public void shortTimeout() throws Exception {
        StandInServer.start();
        // 10 ms is below the 1 s floor, so the check times out at 1000 ms. With 5000 ms latency
        // reCAPTCHA cannot answer first: nothing shows at 999 ms, and the timeout shows 1 ms
        // later.
        StandInServer.data().getJSONObject("loginConfiguration").getJSONObject("recaptchaConfiguration").put("timeoutMs", 10);
        start();
        playServices(Long.MAX_VALUE);
        Recaptcha.latencyMs = 5000;
        View d = dialog();
        find(d, "Email").setText("ada@example.com");
        find(d, "Password").setText("analytical-engine");
        find(d, "Sign in").performClick();
        idle(999);
        assertFalse(texts(d).contains("NGP_GPS_TIME_OUT"));
        idle(1);
        assertTrue(texts(d).contains("NGP_GPS_TIME_OUT"));
    }

    /** Content, switching profile (PIN), hiding, signing out; handlers see it show and hide. */
    @Test
    public void menu() throws Exception {
        UserAgent user = signIn();
        // Sign-in itself may show and hide UI, so only events from here on are compared at the
        // end.
        ui.clear();
        sdk.showNetflixMenu(game, 0);
        var menu = shadowOf(game.getApplication()).getLatestPopupWindow();
        View v = menu.getContentView();
        var esn = sdk.getPlatform().getServiceManager().getAgent(ConfigurationAgent.class).getEsn();
        // The ESN line, Refresh and Sign out fill in after a fetch, so the wait is on the end of
        // the text. After sign-in no profile is chosen, hence the leading "No profile".
        until(() -> texts(v).endsWith("ESN " + esn + "|Refresh|Sign out|"));
        assertTrue(texts(v).startsWith("No profile|Ada|Kids|SDK 0.8.2+1999.afc87951, game 1.0.0.75|"));

        find(v, "Ada").performClick();
        find(dialog(), "PIN").setText("1815");
        ok(dialog());
        // Choosing the PIN-protected profile asks for a PIN; once it is accepted the menu's header
        // moves to that profile.
        until(() -> texts(v).startsWith("Ada - OK (0)|Kids|"));
        // The second profile switches without a PIN dialog.
        find(v, "Kids").performClick();
        until(() -> texts(v).startsWith("Kids - OK (0)|Ada|"));
        assertEquals("P-ADA-KIDS", user.getCurrentProfileGuid());

        sdk.hideNetflixMenu(game);
        assertFalse(menu.isShowing());
        sdk.showNetflixAccessButton(game);
        var button = shadowOf(game.getApplication()).getLatestPopupWindow();
        find(button.getContentView(), "Sign out").performClick();
        until(() -> !button.isShowing());
        assertFalse(user.isUserLoggedIn());
        // One visible/hidden pair comes from the menu and one from the access button, which closes
        // itself on sign-out.
        assertEquals(List.of("visible", "hidden", "visible", "hidden"), ui);
    }

    /** Signed in without a profile, the next check opens the gate. */
    @Test
    public void profileGate() throws Exception {
        UserAgent user = signIn();
        // Signed in but with no profile chosen, this check opens the gate instead of the sign-in
        // screen.
        sdk.checkUserAuth(game);
        ProfileGateActivity gate = next(ProfileGateActivity.class);
        View list = dialog();
        until(() -> texts(list).contains("Ada|Kids|"));
        for (String pin : new String[]{"0000", "1815"}) {
            find(list, "Ada").performClick();
            find(dialog(), "PIN").setText(pin);
            ok(dialog());
            // A wrong PIN leaves the gate open showing PROFILE_PIN_INVALID; the correct one
            // finishes it.
            until(() -> pin.equals("0000") ? texts(list).contains("PROFILE_PIN_INVALID") : gate.isFinishing());
        }
        assertEquals("P-ADA-MAIN", user.getCurrentProfileGuid());
    }

    /** A failed init shows its status. */
    @Test
    public void failedInitShowsErrorScreen() throws Exception {
        sdk = new NetflixSdkImpl(new GameAppContext(game));
        var hung = new CountDownLatch(1);
        // Blocks the SDK worker thread so initialisation cannot complete. No server is started in
        // this test.
        sdk.getPlatform().getServiceManager().getWorkerThread().getThreadHandler().post(() -> {
            try { hung.await(); } catch (InterruptedException e) { }
        });
        sdk.checkUserAuth(game);
        // Ninety seconds of looper time passes the init time limit while the worker is still
        // blocked.
        idle(90_000);
        // Releases the worker only after the timeout has fired, so the thread is not left blocked
        // once the test ends.
        hung.countDown();
        ErrorActivity error = next(ErrorActivity.class);
        assertTrue(texts(dialog()).contains("INIT_TIMEOUT (-2)"));
        ok(dialog());
        until(error::isFinishing);
    }
}
