// Stand-in for the games SDK's public cloud-save API (not served anywhere): the members the SDK part calls.
package com.netflix.android.api.cloudsave;

public interface CloudSave {
    void deleteSlot(String slotId, DeleteSlotCallback callback);

    interface DeleteSlotCallback {
        void onResult(DeleteSlotResult result);
    }

    class DeleteSlotResult {
        public CloudSaveStatus status;
        /** Set when status is SLOT_CONFLICT. */
        public ConflictResolution conflictResolution;
    }
}
