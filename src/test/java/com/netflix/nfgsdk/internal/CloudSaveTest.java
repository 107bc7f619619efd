/*
 * Checks that CloudSave.deleteSlot answers exactly once with the outcome StandInServer decides.
 * The test initialises the SDK, signs in through UserAgent and selects the kids profile, which
 * makes that profile's slots the ones in play. Server-side saves are made by direct HTTP with the
 * same credentials, as another device would. Every delete goes through a helper that waits for the
 * callback, then waits again to catch a second one.
 */
package com.netflix.nfgsdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.netflix.android.api.cloudsave.CloudSave;
import com.netflix.android.api.cloudsave.CloudSaveStatus;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.InitCallback;
import com.netflix.mediaclient.service.user.LoginParams;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.service.webclient.ServerCall;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSaveTest {
    /**
     * Profile guid used both for selection and for the server-side saves, so both refer to the
     * same slots.
     */
    private static final String KIDS = "P-ADA-KIDS";
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void stopServer() {
        StandInServer.stop();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s, running main-looper tasks each round; the final
     * assert fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Another device of the account saves a slot of the profile. */
    private static void saveOnServer(UserAgent user, String slotId, String data) throws Exception {
        // Posts straight to StandInServer's endpoint on port 47017, bypassing the SDK. Anything
        // other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:47017/ngp").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("op", "cloudSaveSaveSlot").put("profileGuid", KIDS)
                    .put("authToken", ServerCall.credentials(user)).put("slotId", slotId)
                    .put("data", data).toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    private static CloudSave.DeleteSlotResult delete(CloudSave cloudSave, String slotId) throws InterruptedException {
        List<CloudSave.DeleteSlotResult> results = new CopyOnWriteArrayList<>();
        cloudSave.deleteSlot(slotId, results::add);
        await(() -> !results.isEmpty());
        // After the first answer, extra time and a looper pass give any second callback the chance
        // to arrive, so the size check catches duplicates.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one answer", 1, results.size());
        return results.get(0);
    }

    /** DeleteSlot of a signed-in profile: conflict (again after a newer save), removal, unknown slot, validation, a failed connection. */
    @Test
    public void deleteSlotAnswersOnceWithTheServersOutcome() throws Exception {
        StandInServer.start();
        NetflixSdkImpl sdk = new NetflixSdkImpl(new GameAppContext(activity));
        sdk.checkUserAuth(activity);
        UserAgent[] user = new UserAgent[1];
        // The agent becomes available only through the init callback, so the login and profile
        // calls wait for it.
        sdk.getPlatform().addInitCallback(new InitCallback() {
            @Override public void onInitSuccess(UserAgent agent) {
                user[0] = agent;
            }

            @Override public void onInitFailure(Status status) {
            }
        });
        await(() -> user[0] != null);
        user[0].loginUser(new LoginParams("ada@example.com", "analytical-engine", null), (status, profile) -> { });
        await(user[0]::isUserLoggedIn);
        user[0].selectProfile(null, KIDS, (status, profile) -> { });
        await(() -> KIDS.equals(user[0].getCurrentProfileGuid()));
        CloudSave cloudSave = sdk.cloudSave();

        // Each round saves newer data on the server before deleting. Both rounds answer
        // SLOT_CONFLICT with no local data and the server's latest data, so the second round shows
        // the conflict again after a newer save.
        for (String data : new String[] {"stars=1", "stars=2"}) {
            saveOnServer(user[0], "level1", data);
            CloudSave.DeleteSlotResult conflict = delete(cloudSave, "level1");
            assertEquals(CloudSaveStatus.SLOT_CONFLICT, conflict.status);
            assertEquals("level1", conflict.conflictResolution.slotId);
            assertNull(conflict.conflictResolution.localData);
            assertEquals(data, conflict.conflictResolution.serverData);
        }
        // With no save in between, the delete now succeeds, and a repeat finds the slot gone.
        assertEquals(CloudSaveStatus.OK, delete(cloudSave, "level1").status);
        assertEquals(CloudSaveStatus.ERROR_UNKNOWN_SLOT_ID, delete(cloudSave, "level1").status);

        // An id with a space and "!" is refused as ERROR_VALIDATION.
        assertEquals(CloudSaveStatus.ERROR_VALIDATION, delete(cloudSave, "level 3!").status);

        StandInServer.stop();
        // With the server stopped the request cannot connect, which is reported as ERROR_NETWORK
        // and still answered once.
        assertEquals(CloudSaveStatus.ERROR_NETWORK, delete(cloudSave, "level4").status);
    }
}
