/*
 * Builds a JSON body with the current profile, its credentials, the slot, the expected version and
 * the request uuid, sends it through ServerCall.exchange, and turns the answer or a Refused code
 * into a DeleteSlotResponse carrying a CloudSaveStatus. send blocks for the server call;
 * CloudSaveImpl starts the delete on the IO dispatcher.
 */
package com.netflix.nfgsdk.internal.cloudsave.e;

import com.netflix.android.api.cloudsave.CloudSaveStatus;
import com.netflix.mediaclient.service.user.UserAgent;
import com.netflix.mediaclient.service.webclient.ServerCall;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Deletes a slot of the current profile on the server (op "cloudSaveDeleteSlot"). The version is
 * the one this device last knew; the server deletes only that version and answers {"status": "OK"},
 * otherwise {"status": "SLOT_CONFLICT"} with its slot's data and version. A refusal names its
 * CloudSaveStatus; a failed connection is thrown.
 */
public final class DeleteSlotRequest {
    private final String slotId;
    private final String version;
    private final String uuid;
    private final UserAgent userAgent;

    public DeleteSlotRequest(String slotId, String version, String uuid, UserAgent userAgent) {
        this.slotId = slotId;
        this.version = version;
        this.uuid = uuid;
        this.userAgent = userAgent;
    }

    public DeleteSlotResponse send() throws IOException, org.json.JSONException {
        // The profile guid is read when send runs, so if the profile changed after the handler
        // started, the body names the new profile.
        JSONObject body = new JSONObject().put("profileGuid", userAgent.getCurrentProfileGuid())
                .put("authToken", ServerCall.credentials(userAgent))
                .put("slotId", slotId).put("version", version).put("uuid", uuid);
        try {
            JSONObject answer = ServerCall.exchange("cloudSaveDeleteSlot", body);
            // optString with a null fallback keeps an absent data or version null, and a missing
            // status maps to ERROR_INTERNAL through status().
            return new DeleteSlotResponse(slotId, uuid, status(answer.optString("status")),
                    answer.optString("data", null), answer.optString("version", null));
        } catch (ServerCall.Refused e) {
            // A refusal carries no server data or version, so no REMOTE side can be built from it.
            return new DeleteSlotResponse(slotId, uuid, status(e.code), null, null);
        }
    }

    /** A name the cloud save does not know is an internal error. */
    private static CloudSaveStatus status(String name) {
        // An exact, case-sensitive match on the constant name: "ERROR_NETWORK" gives
        // ERROR_NETWORK, while "error_network" matches nothing and falls through to
        // ERROR_INTERNAL.
        for (CloudSaveStatus status : CloudSaveStatus.values()) {
            if (status.name().equals(name)) {
                return status;
            }
        }
        return CloudSaveStatus.ERROR_INTERNAL;
    }
}
