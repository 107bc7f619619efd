/*
 * Builds one Gson when the class loads and hands that same instance to every caller, so all share
 * one configuration.
 */
package com.netflix.mediaclient.util;

import com.google.gson.Gson;

/** The shared Gson. */
public final class GsonUtils {
    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
