/*
 * Wraps each session event in a ServerRequest handed to the agent; the body carries the event
 * name, this sender's session id and the profile GUID read when the event is sent. The running
 * flag ties the methods together: start and stop set or clear it and send regardless, so a stop
 * without a start still sends. The id is made once per instance, so stopping and starting again
 * reuses the same id.
 */
package com.netflix.nfgsdk.internal.graphql.data.d;

import com.netflix.mediaclient.android.app.Status;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.service.webclient.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Sends the game session's events to the server as op "session", field "event": "start" when the
 * session starts, "heartbeat" while it runs, "stop" when it ends. A heartbeat outside a started
 * session is not sent.
 */
public final class SessionEventSender {
    private final com.netflix.mediaclient.service.ServiceAgent agent;
    private final UserAgent userAgent;
    private final String sessionId = UUID.randomUUID().toString();
    /**
     * volatile so heartbeat reads the latest value set by start or stop, whichever thread called
     * them.
     */
    private volatile boolean running;

    /** The agent sends the events; they name the user agent's current profile. */
    public SessionEventSender(com.netflix.mediaclient.service.ServiceAgent agent, UserAgent userAgent) {
        this.agent = agent;
        this.userAgent = userAgent;
    }

    /** Start. */
    public void start() {
        running = true;
        send("start");
    }

    /** Stop. */
    public void stop() {
        running = false;
        send("stop");
    }

    /** Heartbeat. */
    public void heartbeat() {
        if (running) {
            send("heartbeat");
        }
    }

    /** The session's id. */
    public String getSessionId() {
        return sessionId;
    }

    private void send(String event) {
        // Read per event, so a profile switch between start and stop gives one session id with
        // differing profile GUIDs.
        String profileGuid = userAgent.getCurrentProfileGuid();
        com.netflix.mediaclient.b.SdkLog.d("nf_session", "session %s", event);
        agent.sendRequest(new ServerRequest("session") {
            @Override
            protected void body(JSONObject body) throws JSONException {
                body.put("event", event).put("sessionId", sessionId).put("profileGuid", profileGuid);
            }

            @Override
            protected void onSuccess(JSONObject answer) {
            }

            @Override
            protected void onFailure(Status status) {
                com.netflix.mediaclient.b.SdkLog.e("nf_session", "session %s failed: %s", event, status);
            }
        });
    }
}
