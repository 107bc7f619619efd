/*
 * Adds nothing to NetworkResponse; status code, body bytes, headers and the not-modified flag go
 * straight to the superclass constructor.
 */
package com.netflix.nfgsdk.internal.graphql.data.d;

import com.netflix.android.volley.NetworkResponse;

import java.util.Map;

/** A server answer: status, body, headers. */
public final class ServerResponse extends NetworkResponse {
    public ServerResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }
}
