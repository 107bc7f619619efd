/*
 * Immutable result of deleting a cloud-save slot. The slot id, uuid and CloudSaveStatus are read
 * through getters, while the server's data and version for the slot are public final fields read
 * directly. All five values are stored exactly as passed, nulls included.
 */
package com.netflix.nfgsdk.internal.cloudsave.e;

import com.netflix.android.api.cloudsave.CloudSaveStatus;

/**
 * The server's answer to a delete-slot request. On a conflict it carries the slot as the server
 * keeps it.
 */
public final class DeleteSlotResponse {
    private final String slotId;
    private final String uuid;
    private final CloudSaveStatus status;
    public final String serverData;
    public final String serverVersion;

    public DeleteSlotResponse(String slotId, String uuid, CloudSaveStatus status, String serverData, String serverVersion) {
        this.slotId = slotId;
        this.uuid = uuid;
        this.status = status;
        this.serverData = serverData;
        this.serverVersion = serverVersion;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getUuid() {
        return uuid;
    }

    public CloudSaveStatus getStatus() {
        return status;
    }
}
