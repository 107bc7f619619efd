/*
 * Lets a ServerError cross IOException-only signatures; the public field hands it back without
 * casting getCause.
 */
package com.netflix.mediaclient.net;

import com.netflix.android.volley.ServerError;

/** An I/O failure that carries the server's error answer. */
public final class WrappedVolleyIOException extends java.io.IOException {
    public final ServerError error;

    public WrappedVolleyIOException(ServerError error) {
        super(error.getMessage(), error);
        this.error = error;
    }
}
