/*
 * Delete requests from the game are checked against the user agent that the platform hands over
 * when init succeeds, then passed to a DeleteSlotHandler that runs on the IO dispatcher. Early
 * failures are reported on the main thread through a new MainScope. The init callback writes the
 * agent and the game's threads read it, which is why the field is volatile.
 */
package com.netflix.nfgsdk.internal.cloudsave

import com.netflix.android.api.cloudsave.CloudSave
import com.netflix.android.api.cloudsave.CloudSaveStatus
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.InitCallback
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.InternalSdk
import com.netflix.nfgsdk.internal.cloudsave.c.DeleteSlotHandler
import com.netflix.nfgsdk.internal.cloudsave.d.CloudSaveCl
import com.netflix.nfgsdk.internal.cloudsave.db.DatabaseManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * The game's cloud save: each call runs as its own handler once the platform has a user agent.
 */
class CloudSaveImpl(private val cloudSaveCl: CloudSaveCl, private val netflixSdk: InternalSdk) : CloudSave {
    /**
     * Null until platform init succeeds; after a failed init it stays null, so every call reports
     * ERROR_PLATFORM_NOT_INITIALIZED.
     */
    @Volatile
    private var userAgent: UserAgent? = null

    init {
        netflixSdk.getPlatform().addInitCallback(object : InitCallback {
            override fun onInitSuccess(agent: UserAgent) {
                userAgent = agent
            }

            override fun onInitFailure(status: Status) {}
        })
    }

    override fun deleteSlot(slotId: String, callback: CloudSave.DeleteSlotCallback) {
        // Read once into a local, so the null check and the handler see the same agent even if
        // init completes in between.
        val agent = userAgent
        val guid = agent?.currentProfileGuid
        if (agent == null || guid == null) {
            // No agent means the platform is not up; an agent with no current profile means no
            // profile is selected.
            val status = if (agent == null) CloudSaveStatus.ERROR_PLATFORM_NOT_INITIALIZED else CloudSaveStatus.ERROR_USER_PROFILE_NOT_SELECTED
            MainScope().launch { callback.onResult(CloudSave.DeleteSlotResult().also { it.status = status }) }
            return
        }
        val db = DatabaseManager.get(netflixSdk.getAppContext().getContext())
        val handler = DeleteSlotHandler(guid, callback, slotId, agent, netflixSdk, db, cloudSaveCl)
        // Each call launches in a new scope with no parent, so nothing cancels the delete, and
        // separate calls run concurrently with no ordering between them.
        CoroutineScope(Dispatchers.IO).launch { handler.launchDelete() }
    }
}
