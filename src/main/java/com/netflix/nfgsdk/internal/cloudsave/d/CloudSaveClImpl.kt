/*
 * Logs each finished cloud-save write as a debug event in the client log: a JSON object with type
 * cloudSaveWrite, the write type name, the slot id and the status. INSTANCE is one shared logger
 * that Java reaches as a static field.
 */
package com.netflix.nfgsdk.internal.cloudsave.d

import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.DebugEvent
import com.netflix.cl.model.game.CloudSaveWriteType
import org.json.JSONObject

/**
 * Writes each finished cloud-save write to the client log.
 */
class CloudSaveClImpl : CloudSaveCl {
    override fun logWrite(writeType: CloudSaveWriteType, slotId: String, status: String) {
        Logger.logEvent(DebugEvent(JSONObject().put("type", "cloudSaveWrite").put("writeType", writeType.name)
            .put("slotId", slotId).put("status", status)))
    }

    companion object {
        @JvmField
        val INSTANCE: CloudSaveCl = CloudSaveClImpl()
    }
}
