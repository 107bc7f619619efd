// Stand-in for the games SDK's public cloud-save API: what a slot conflict hands the game to resolve it.
package com.netflix.android.api.cloudsave;

public class ConflictResolution {
    public final String slotId;
    /** This device's side of the slot (null for a delete). */
    public final String localData;
    /** The slot as the server keeps it. */
    public final String serverData;

    public ConflictResolution(String slotId, String localData, String serverData) {
        this.slotId = slotId;
        this.localData = localData;
        this.serverData = serverData;
    }
}
