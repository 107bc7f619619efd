package com.netflix.nfgsdk.internal.cloudsave.e;

import android.content.Context;

import com.netflix.android.api.cloudsave.CloudSaveStatus;
import com.netflix.mediaclient.net.WrappedVolleyIOException;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.util.KeyDerivationParameters;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes a slot of the current profile on the server (op "cloudSaveDeleteSlot"). The version is
 * the one this device last knew; the server deletes only that version and answers {"status": "OK"},
 * otherwise {"status": "SLOT_CONFLICT"} with its slot's data and version. A refusal comes as status
 * 400 and above with {"error": "&lt;CloudSaveStatus name&gt;"}; a failed connection is thrown.
 */
public final class JSONException {
    private final String slotId;
    private final String version;
    private final String uuid;
    private final UserAgent userAgent;

    public JSONException(String slotId, String version, String uuid, UserAgent userAgent) {
        this.slotId = slotId;
        this.version = version;
        this.uuid = uuid;
        this.userAgent = userAgent;
    }

    public AuthFailureError values() throws IOException, org.json.JSONException {
        Context context = com.netflix.nfgsdk.internal.JSONException.AuthFailureError.values();
        JSONObject body = new JSONObject().put("op", "cloudSaveDeleteSlot")
                .put("profileGuid", userAgent.getCurrentProfileGuid())
                .put("slotId", slotId).put("version", version).put("uuid", uuid);
        Map<String, String> headers = KeyDerivationParameters.addNetflixHeaders(context, new HashMap<>(),
                com.netflix.mediaclient.service.configuration.esn.JSONException.NetworkError());
        headers.put("Content-Type", "application/json");
        com.netflix.mediaclient.net.AuthFailureError connection = new com.netflix.mediaclient.net.AuthFailureError(
                com.netflix.mediaclient.util.a.NetworkError.AuthFailureError(context), headers, "cloudSaveDeleteSlot");
        JSONObject answer;
        CloudSaveStatus status;
        try {
            try (OutputStream out = connection.valueOf()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            answer = new JSONObject(read(connection.values()));
            status = status(answer.optString("status"));
        } catch (WrappedVolleyIOException e) {
            byte[] data = e.error.networkResponse.data;
            answer = new JSONObject(data == null ? "{}" : new String(data, StandardCharsets.UTF_8));
            status = status(answer.optString("error"));
        } finally {
            connection.NetworkError();
        }
        return new AuthFailureError(slotId, uuid, status,
                answer.optString("data", null), answer.optString("version", null));
    }

    /** A name the cloud save does not know is an internal error. */
    private static CloudSaveStatus status(String name) {
        for (CloudSaveStatus status : CloudSaveStatus.values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return CloudSaveStatus.ERROR_INTERNAL;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
