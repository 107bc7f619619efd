package com.netflix.mediaclient.util;

import com.google.gson.Gson;

/** The shared Gson. */
public final class Request {
    private static final Gson GSON = new Gson();

    private Request() {
    }

    public static Gson NetworkError() {
        return GSON;
    }
}
