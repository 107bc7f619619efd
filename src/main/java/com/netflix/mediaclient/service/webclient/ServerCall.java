/*
 * Performs one blocking JSON exchange and turns its outcomes into a return value or exceptions.
 * exchange stamps the op into the caller's body, adds device headers and a JSON content type,
 * writes the body as UTF-8 and parses the whole reply as one object. An HTTP error arrives as
 * WrappedVolleyIOException and is rethrown as Refused, with the error name read from the reply
 * body when it parses. The connection is released on every path. credentials is a separate helper
 * that takes an auth token from the user agent.
 */
package com.netflix.mediaclient.service.webclient;

import android.content.Context;

import com.netflix.mediaclient.net.SimpleUrlConnection;
import com.netflix.mediaclient.net.WrappedVolleyIOException;
import com.netflix.mediaclient.util.KeyDerivationParameters;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The blocking exchange with the SDK's server, for callers that wait on their own thread (the stats network
 * thread, leaderboard coroutines) and for {@link ServerRequest}: the body {"op": name, ...fields} is posted through
 * {@link SimpleUrlConnection} to the server-environment endpoint and the answer is returned. A refusal (status
 * 400 and above) is thrown as {@link Refused} with the server's error name; a failed connection as the
 * IOException it is; an unreadable answer as JSONException.
 */
public final class ServerCall {
    private ServerCall() {
    }

    /** A refused request: the HTTP status and the StatusCode name the server answered with. */
    public static final class Refused extends IOException {
        public final int httpStatus;
        /**
         * The reply's "error" field, or SERVER_ERROR when the body is absent, is not JSON or has
         * no such field.
         */
        public final String code;

        Refused(int httpStatus, String code, Throwable cause) {
            // The message joins both, so status 502 with the default code reads "502
            // SERVER_ERROR".
            super(httpStatus + " " + code, cause);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    public static JSONObject exchange(String op, JSONObject body) throws IOException, JSONException {
        // Takes the context from the platform state, so that state must be set up before any call.
        return exchange(com.netflix.mediaclient.service.PlatformState.getPlatformContext().getContext(), op, body);
    }

    static JSONObject exchange(Context context, String op, JSONObject body) throws IOException, JSONException {
        // Writes into the caller's object, so the passed body keeps the op field afterwards and an
        // existing "op" key is replaced.
        body.put("op", op);
        Map<String, String> headers = KeyDerivationParameters.addNetflixHeaders(context, new HashMap<>(),
                com.netflix.mediaclient.service.configuration.esn.EsnUtils.getDeviceModel());
        // put replaces any Content-Type the device headers already carried.
        headers.put("Content-Type", "application/json");
        SimpleUrlConnection connection = new SimpleUrlConnection(
                com.netflix.mediaclient.util.a.ServerEndpoint.getEndpoint(context), headers, op);
        try {
            // try-with-resources closes the output stream before the reply stream is asked for.
            try (OutputStream out = connection.valueOf()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // The whole reply must be one JSON object; an empty or array reply throws
            // JSONException to the caller.
            return new JSONObject(read(connection.values()));
        } catch (WrappedVolleyIOException e) {
            byte[] data = e.error.networkResponse.data;
            // The fallback when the body names nothing usable: a 502 with an HTML page ends as
            // Refused(502, "SERVER_ERROR").
            String code = "SERVER_ERROR";
            if (data != null) {
                try {
                    // optString keeps the default when "error" is absent; a body {"error":"X"}
                    // gives code "X", which ServerRequest later tries to match to a StatusCode.
                    code = new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("error", code);
                } catch (JSONException ignored) {
                    // not an answer of ours
                }
            }
            // The caught exception stays attached as the cause.
            throw new Refused(e.error.networkResponse.statusCode, code, e);
        } finally {
            // Runs after the success return and after every exception, including parse failures
            // and the Refused thrown above.
            connection.NetworkError();
        }
    }

    /** The signed-in user's auth token, sent with every request made for one of its profiles; null when signed out. */
    public static String credentials(com.netflix.mediaclient.service.user.UserAgent userAgent) {
        // Yields null both when there is no registry and when it holds another credential type;
        // only UserCredentials gives a token.
        Object credentials = userAgent.getMSLUserCredentialRegistry();
        return credentials instanceof com.netflix.mediaclient.service.user.UserCredentials
                ? ((com.netflix.mediaclient.service.user.UserCredentials) credentials).authToken() : null;
    }

    /**
     * Reads to the end in 1 KB chunks and decodes all bytes at once as UTF-8, so a multi-byte
     * character split across two chunks still decodes correctly.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
