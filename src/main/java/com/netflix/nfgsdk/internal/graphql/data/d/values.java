package com.netflix.nfgsdk.internal.graphql.data.d;

import com.netflix.android.volley.NetworkResponse;

import java.util.Map;

/** A server answer: status, body, headers. */
public final class values extends NetworkResponse {
    public values(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        super(statusCode, data, headers, notModified);
    }
}
