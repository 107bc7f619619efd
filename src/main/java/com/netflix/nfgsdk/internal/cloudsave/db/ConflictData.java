/*
 * An immutable pair built by DatabaseManager.conflict; either side is null when the store holds no
 * record at that location, and slotId is the one that was asked for.
 */
package com.netflix.nfgsdk.internal.cloudsave.db;

/**
 * A slot in conflict: this device's side and the server's side.
 */
public final class ConflictData {
    public final String slotId;
    public final Slot local;
    public final Slot remote;

    public ConflictData(String slotId, Slot local, Slot remote) {
        this.slotId = slotId;
        this.local = local;
        this.remote = remote;
    }
}
