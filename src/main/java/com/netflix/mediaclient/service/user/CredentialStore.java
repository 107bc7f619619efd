/*
 * Ties the "nf_cookies" preferences file to one ESN. open must run first: it clears every entry if
 * the file was written under another ESN, then stamps the current ESN. Profile tokens are stored
 * under "cookie." plus the profile id. The static put writes them with only a context, and
 * instances read them back as ProfileCredentials.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The cookie and credential store: the web credentials of each profile, kept for the device's ESN.
 * Credentials kept under another ESN are dropped when the store opens.
 */
public class CredentialStore {
    private static final String FILE = "nf_cookies";
    private static final String ESN = "esn";
    private final SharedPreferences store;
    private final String esn;

    public CredentialStore(Context context, String esn) {
        this.store = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        this.esn = esn;
    }

    /** Opens the store. */
    public void open() {
        if (esn == null) {
            throw new IllegalStateException("no ESN");
        }
        // The default is this store's own ESN, so a file with no ESN yet is not cleared. Example:
        // a stored "E1" and a current "E2" clear everything.
        if (!esn.equals(store.getString(ESN, esn))) {
            store.edit().clear().commit();
        }
        store.edit().putString(ESN, esn).commit();
    }

    /** Clears all cookies. */
    public void clearCookies() {
        store.edit().clear().putString(ESN, esn).commit();
    }

    /** The credentials of that profile, or null. */
    public com.netflix.nfgsdk.internal.graphql.data.d.ProfileCredentials getCredentials(String profileId) {
        String token = store.getString("cookie." + profileId, null);
        return token == null ? null : new com.netflix.nfgsdk.internal.graphql.data.d.ProfileCredentials(profileId, token);
    }

    /** Keeps the credentials the server gave for a profile. */
    static void put(Context context, String profileId, String token) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString("cookie." + profileId, token).commit();
    }
}
