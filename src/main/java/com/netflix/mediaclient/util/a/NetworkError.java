package com.netflix.mediaclient.util.a;

import android.content.Context;

import com.netflix.mediaclient.util.logDx;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The server environment. Requests go to the endpoint named by the setting shipped in
 * assets/ngp-server.properties: "endpoint.&lt;environment&gt;" when the stored environment has one,
 * else "endpoint".
 */
public final class NetworkError {
    private static final String PREF_ENVIRONMENT = "nf_server_environment";

    private NetworkError() {
    }

    public static void NetworkError(Context context, String environment) {
        logDx.valueOf(context, PREF_ENVIRONMENT, environment);
        logDx.AuthFailureError(context);
    }

    public static String AuthFailureError(Context context) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open("ngp-server.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("no server setting", e);
        }
        String environment = logDx.AuthFailureError(context, PREF_ENVIRONMENT, (String) null);
        return properties.getProperty("endpoint." + environment, properties.getProperty("endpoint"));
    }
}
