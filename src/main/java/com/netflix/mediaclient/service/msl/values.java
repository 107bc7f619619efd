package com.netflix.mediaclient.service.msl;

import android.content.Context;
import android.content.SharedPreferences;

import com.netflix.nfgsdk.internal.PlatformClientContext;

/** The MSL agent ("msl"): keeps the credentials of each signed-in user and profile, by id, until sign-out. */
public class values extends com.netflix.mediaclient.service.ServiceAgent {
    public values(PlatformClientContext context) {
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
    public boolean NetworkError(String id) {
        return id != null && store().contains(id);
    }

    /** Keeps the credentials got at sign-in for that id. */
    public void putCredentials(String id, String credentials) {
        store().edit().putString(id, credentials).commit();
    }

    /** Sign-out: drops all credentials. */
    public void NoConnectionError() {
        store().edit().clear().commit();
    }
}
