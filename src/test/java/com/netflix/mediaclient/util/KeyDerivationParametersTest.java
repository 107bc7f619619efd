/*
 * Tests for KeyDerivationParameters and its helpers. They check that byte arrays are copied in and
 * out and that salt and info are normalised. They also check how the network predicates read
 * Robolectric's active network, and that the header helper fills the caller's map.
 */
package com.netflix.mediaclient.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netflix.mediaclient.service.PlatformState;
import com.netflix.mediaclient.service.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class KeyDerivationParametersTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsCopiesAndNormalizesSaltAndInfo() {
        byte[] ikm = {1, 2};
        // An empty salt is stored as null and a null info as an empty array, as the asserts below
        // show.
        KeyDerivationParameters params = new KeyDerivationParameters(ikm, new byte[0], null);
        // Changing the caller's array and the returned array both leave the stored bytes at {1,
        // 2}, so both directions copy.
        ikm[0] = 9;
        params.getIkm()[1] = 9;
        assertArrayEquals(new byte[]{1, 2}, params.getIkm());
        assertNull(params.getSalt());
        assertArrayEquals(new byte[0], params.getInfo());
        byte[] salt = {3};
        assertArrayEquals(salt, new KeyDerivationParameters(ikm, salt, new byte[]{4}).getSalt());
        // A null input key is rejected even when salt is present.
        assertThrows(IllegalArgumentException.class, () -> new KeyDerivationParameters(null, salt, null));
    }

    @Test
    public void networkChecks() {
        // A null context reports not connected rather than throwing.
        assertFalse(KeyDerivationParameters.isNetworkConnected(null));
        var connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A CONNECTING network separates the two predicates: connectedOrConnecting holds,
        // connected does not, and ConnectivityUtils agrees.
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertFalse(KeyDerivationParameters.isNetworkConnected(app));
        assertTrue(KeyDerivationParameters.isNetworkConnectedOrConnecting(app));
        assertFalse(ConnectivityUtils.isNetworkConnected(app));
        connectivity.setActiveNetworkInfo(null);
        assertFalse(KeyDerivationParameters.isNetworkConnectedOrConnecting(app));
        assertNull(ConnectivityUtils.getNetworkInfo(app));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void headers() {
        // The platform context must be set before the headers are built, since the game-side
        // values come from it.
        PlatformState.setPlatformContext(Waits.gameContext());
        Map<String, String> headers = new HashMap<>();
        // The helper adds to the map passed in and returns that same object.
        assertSame(headers, KeyDerivationParameters.addNetflixHeaders(app, headers, "PREFIX"));
        assertEquals(7, headers.size());
        // Six of the seven values are checked; the keys are not.
        for (String value : new String[]{"PREFIX", "gamingSdk", "0.8.2", "35", "TABLET", "0.8.2+1999.afc87951"}) {
            assertTrue(value, headers.containsValue(value));
        }
    }
}
