/*
 * Picks the server endpoint from a properties file in the app's assets, read afresh on every
 * getEndpoint call, and an environment name kept in preferences. setEnvironment stores and commits
 * the name at once, so the next lookup sees it.
 */
package com.netflix.mediaclient.util.a;

import android.content.Context;

import com.netflix.mediaclient.util.PreferenceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server environment. Requests go to the endpoint named by the setting shipped in
 * assets/ngp-server.properties: "endpoint.&lt;environment&gt;" when the stored environment has one,
 * else "endpoint".
 */
public final class ServerEndpoint {
    private static final String PREF_ENVIRONMENT = "nf_server_environment";

    private ServerEndpoint() {
    }

    public static void setEnvironment(Context context, String environment) {
        PreferenceUtils.putString(context, PREF_ENVIRONMENT, environment);
        // commit also writes any other values staged through PreferenceUtils.
        PreferenceUtils.commit(context);
    }

    public static String getEndpoint(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ngp-server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            // A missing or unreadable asset is treated as a fatal setup error, with no fallback.
            throw new IllegalStateException("no server setting", e);
        }
        String environment = PreferenceUtils.getString(context, PREF_ENVIRONMENT, null);
        // With no stored environment the key becomes "endpoint.null", which is normally absent, so
        // the plain "endpoint" value is used; with "staging" stored, endpoint.staging wins when
        // present. If neither key exists the result is null.
        return properties.getProperty("endpoint." + environment, properties.getProperty("endpoint"));
    }
}
