/*
 * Runs a server request off the caller's thread and reports back on a given handler. send queues
 * work on one shared daemon thread. There the subclass fills a fresh body, ServerCall performs the
 * exchange, and statusOf maps any IOException or JSONException to a Status. The result is posted
 * to the handler, where deliver calls onSuccess or onFailure. A JSONException thrown by onSuccess
 * becomes a SERVER_ERROR failure.
 */
package com.netflix.mediaclient.service.webclient;

import android.content.Context;
import android.os.Handler;

import com.netflix.mediaclient.StatusCode;
import com.netflix.mediaclient.android.app.StatusImpl;
import com.netflix.mediaclient.android.app.Status;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of every request to the SDK's server. To write one:
 * <ul>
 * <li>subclass it and pass the operation name ("op") to the constructor;</li>
 * <li>put the operation's fields into the body in {@link #body(JSONObject)};</li>
 * <li>read the answer in {@link #onSuccess(JSONObject)}; take a failure in {@link #onFailure(Status)};</li>
 * <li>send it with an agent's {@code sendRequest(request)}.</li>
 * </ul>
 * The body {"op": name, ...fields} goes through {@link ServerCall}, off the agent's thread; the answer or the
 * failure comes back on the agent's handler. An answer with status 400 and above and a body
 * {"error": "&lt;StatusCode name&gt;"} fails with that code; an unknown name or an unreadable answer
 * fails with SERVER_ERROR, a failed connection with NETWORK_ERROR.
 */
public abstract class ServerRequest {
    /**
     * One single-thread executor serves every request, so exchanges run one after another in the
     * order sent and a slow one delays all later ones. The daemon flag keeps this thread from
     * holding the JVM open.
     */
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "nf_network");
        thread.setDaemon(true);
        return thread;
    });
    private final String op;

    protected ServerRequest(String op) {
        this.op = op;
    }

    /**
     * Optional; the default sends only the op. It runs on the network thread, not the caller's.
     */
    protected void body(JSONObject body) throws JSONException {
    }

    protected abstract void onSuccess(JSONObject answer) throws JSONException;

    protected abstract void onFailure(Status status);

    public final void send(Context context, Handler handler) {
        NETWORK.execute(() -> {
            JSONObject answer = null;
            Status failure = null;
            try {
                JSONObject body = new JSONObject();
                // A JSONException here is caught below and reported as SERVER_ERROR, and the
                // exchange is then never attempted.
                body(body);
                answer = ServerCall.exchange(context, op, body);
            } catch (IOException | JSONException e) {
                failure = statusOf(e);
            }
            // Copied into effectively final locals because the lambda below cannot capture the
            // reassigned variables. Exactly one of the two is non-null, which deliver relies on.
            JSONObject result = answer;
            Status error = failure;
            handler.post(() -> deliver(result, error));
        });
    }

    /**
     * Runs on the handler's thread, so both subclass callbacks run there.
     */
    private void deliver(JSONObject answer, Status failure) {
        if (failure == null) {
            try {
                onSuccess(answer);
                return;
            } catch (JSONException e) {
                // An answer onSuccess cannot read is reported like an unreadable server reply.
                // onSuccess may already have done part of its work before onFailure runs.
                failure = new StatusImpl(StatusCode.SERVER_ERROR);
            }
        }
        onFailure(failure);
    }

    /** The status for a failed exchange. */
    static Status statusOf(Exception e) {
        if (e instanceof ServerCall.Refused) {
            try {
                return new StatusImpl(StatusCode.valueOf(((ServerCall.Refused) e).code));
            } catch (IllegalArgumentException ignored) {
                // not a code of ours
                return new StatusImpl(StatusCode.SERVER_ERROR);
            }
        }
        // Refused is itself an IOException, so it is checked first. Any other IOException counts
        // as a network failure and any JSONException as a server error.
        return new StatusImpl(e instanceof JSONException ? StatusCode.SERVER_ERROR : StatusCode.NETWORK_ERROR);
    }
}
