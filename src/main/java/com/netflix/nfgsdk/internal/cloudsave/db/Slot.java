/*
 * An immutable slot record that DatabaseManager reads and writes field by field. location holds a
 * SlotLocation ordinal, and uuid lets a request find the record it wrote.
 */
package com.netflix.nfgsdk.internal.cloudsave.db;

/**
 * One slot record of a profile. The data is null for a delete; the version is the server's
 * version of the slot that the record was based on.
 */
public final class Slot {
    public final String profileGuid;
    public final String slotId;
    public final String data;
    /**
     * A SlotLocation ordinal, 0 for LOCAL and 1 for REMOTE, so reordering that enum changes what
     * stored rows mean.
     */
    public final int location;
    public final String version;
    public final String uuid;

    public Slot(String profileGuid, String slotId, String data, int location, String version, String uuid) {
        this.profileGuid = profileGuid;
        this.slotId = slotId;
        this.data = data;
        this.location = location;
        this.version = version;
        this.uuid = uuid;
    }

    /** The id of the request that wrote this record. */
    public String getUuid() {
        return uuid;
    }
}
