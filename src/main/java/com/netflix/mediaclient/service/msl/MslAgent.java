/*
 * Completes init at once after "config" and keeps credentials as strings in the "nf_msl"
 * preferences file, one entry per id. Each call reopens the file through store(). Writes and
 * clears are committed synchronously. hasCredentials answers false for a null id without touching
 * the store.
 */
package com.netflix.mediaclient.service.msl;

import android.content.Context;
import android.content.SharedPreferences;

import com.netflix.nfgsdk.internal.PlatformClientContext;

/** The MSL agent ("msl"): keeps the credentials of each signed-in user and profile, by id, until sign-out. */
public class MslAgent extends com.netflix.mediaclient.service.ServiceAgent {
    public MslAgent(PlatformClientContext context) {
        super(context, new String[]{"config"});
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("nf_msl", Context.MODE_PRIVATE);
    }

    @Override
    public String getAgentName() {
        return "msl";
    }

    @Override
    public void doInit() {
        initCompleted(com.netflix.mediaclient.android.app.CommonStatus.OK);
    }

    /** Credentials are kept for that id. */
    public boolean hasCredentials(String id) {
        return id != null && store().contains(id);
    }

    /** Keeps the credentials got at sign-in for that id. */
    public void putCredentials(String id, String credentials) {
        // A later put for the same id overwrites the earlier one.
        store().edit().putString(id, credentials).commit();
    }

    /** Sign-out: drops all credentials. */
    public void clearCredentials() {
        store().edit().clear().commit();
    }
}
