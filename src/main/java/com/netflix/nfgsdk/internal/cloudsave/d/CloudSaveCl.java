package com.netflix.nfgsdk.internal.cloudsave.d;

import com.netflix.cl.model.game.CloudSaveWriteType;

/**
 * Client logging of the cloud-save operations.
 */
public interface CloudSaveCl {
    /** A finished write of a slot, with the status name the caller got. */
    void logWrite(CloudSaveWriteType writeType, String slotId, String status);
}
