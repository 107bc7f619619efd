package com.netflix.mediaclient.service.webclient;

import android.content.Context;
import android.os.Handler;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.Request;
import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.net.AuthFailureError;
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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every request to the SDK's server. To write one:
 * <ul>
 * <li>subclass it and pass the operation name ("op") to the constructor;</li>
 * <li>put the operation's fields into the body in {@link #body(JSONObject)};</li>
 * <li>read the answer in {@link #onSuccess(JSONObject)}; take a failure in {@link #onFailure(Status)};</li>
 * <li>send it with an agent's {@code NetworkError(request)}.</li>
 * </ul>
 * The body {"op": name, ...fields} is posted through {@link AuthFailureError} to the endpoint of
 * {@link com.netflix.mediaclient.util.a.NetworkError}, off the agent's thread; the answer or the
 * failure comes back on the agent's handler. An answer with status 400 and above and a body
 * {"error": "&lt;StatusCode name&gt;"} fails with that code; an unknown name or an unreadable answer
 * fails with SERVER_ERROR, a failed connection with NETWORK_ERROR.
 */
public abstract class ServerRequest {
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "nf_network");
        thread.setDaemon(true);
        return thread;
    });
    private final String op;

    protected ServerRequest(String op) {
        this.op = op;
    }

    protected void body(JSONObject body) throws JSONException {
    }

    protected abstract void onSuccess(JSONObject answer) throws JSONException;

    protected abstract void onFailure(Status status);

    public final void send(Context context, Handler handler) {
        NETWORK.execute(() -> {
            JSONObject answer = null;
            Status failure = null;
            try {
                answer = exchange(context);
            } catch (IOException | JSONException e) {
                failure = statusOf(e);
            }
            JSONObject result = answer;
            Status error = failure;
            handler.post(() -> deliver(result, error));
        });
    }

    private void deliver(JSONObject answer, Status failure) {
        if (failure == null) {
            try {
                onSuccess(answer);
                return;
            } catch (JSONException e) {
                failure = new Request(StatusCode.SERVER_ERROR);
            }
        }
        onFailure(failure);
    }

    private JSONObject exchange(Context context) throws IOException, JSONException {
        JSONObject body = new JSONObject().put("op", op);
        body(body);
        Map<String, String> headers = KeyDerivationParameters.addNetflixHeaders(context, new HashMap<>(),
                com.netflix.mediaclient.service.configuration.esn.JSONException.NetworkError());
        headers.put("Content-Type", "application/json");
        AuthFailureError connection = new AuthFailureError(
                com.netflix.mediaclient.util.a.NetworkError.AuthFailureError(context), headers, op);
        try {
            try (OutputStream out = connection.valueOf()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return new JSONObject(readAll(connection.values()));
        } finally {
            connection.NetworkError();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer, 0, buffer.length)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    /** The status for a failed exchange. */
    static Status statusOf(Exception e) {
        if (!(e instanceof WrappedVolleyIOException)) {
            return new Request(e instanceof JSONException ? StatusCode.SERVER_ERROR : StatusCode.NETWORK_ERROR);
        }
        byte[] data = ((WrappedVolleyIOException) e).error.networkResponse.data;
        if (data != null) {
            try {
                return new Request(StatusCode.valueOf(
                        new JSONObject(new String(data, StandardCharsets.UTF_8)).optString("error")));
            } catch (JSONException | IllegalArgumentException ignored) {
                // not a code of ours
            }
        }
        return new Request(StatusCode.SERVER_ERROR);
    }
}
