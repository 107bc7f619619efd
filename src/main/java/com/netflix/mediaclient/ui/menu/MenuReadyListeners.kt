/*
 * Adapters between the menu repository and the platform agents. Each receives its agent once
 * ready, makes one call on it and posts the answer through the main handler, so callers may touch
 * views directly. Profile refresh, selection and sign-out go to GameUserManager; the ESN comes
 * from ConfigurationAgent.
 */
package com.netflix.mediaclient.ui.menu

import com.netflix.mediaclient.android.app.CommonStatus
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.configuration.ConfigurationAgent
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.util.ThreadUtils

// The menu repository's listeners: once the agent is ready they call it, and they answer on the
// main thread; an agent that failed to get ready is answered with CommonStatus.AGENT_INIT_FAILED.

class RefreshProfilesReadyListener(private val onResponse: (status: Status) -> Unit) : AgentReadyListener<GameUserManager> {
    override fun onReady(agent: GameUserManager) {
        // The agent's second callback value is dropped; only the status is passed on.
        agent.refreshProfiles { status, _ -> ThreadUtils.MAIN_HANDLER.post { onResponse(status) } }
    }

    override fun onFailed() {
        ThreadUtils.MAIN_HANDLER.post { onResponse(CommonStatus.AGENT_INIT_FAILED) }
    }
}

class EsnReadyListener(private val onResponse: (esn: String) -> Unit) : AgentReadyListener<ConfigurationAgent> {
    override fun onReady(agent: ConfigurationAgent) {
        // Read on the thread that delivers readiness, then posted.
        val esn = agent.getEsn()
        ThreadUtils.MAIN_HANDLER.post { onResponse(esn) }
    }

    override fun onFailed() {
        // Failure answers with an empty ESN rather than an error status.
        ThreadUtils.MAIN_HANDLER.post { onResponse("") }
    }
}

class SelectProfileReadyListener(
    private val profileGuid: String?,
    private val pin: String,
    private val onResponse: (status: Status, profile: UserProfile?) -> Unit,
) : AgentReadyListener<GameUserManager> {
    override fun onReady(agent: GameUserManager) {
        // The agent takes the PIN first and the GUID second.
        agent.selectProfile(pin, profileGuid) { status, profile -> ThreadUtils.MAIN_HANDLER.post { onResponse(status, profile) } }
    }

    override fun onFailed() {
        // The profile is null on failure.
        ThreadUtils.MAIN_HANDLER.post { onResponse(CommonStatus.AGENT_INIT_FAILED, null) }
    }
}

/** Signs out, then answers with the device's ESN, which stays. */
class LogoutReadyListener(private val onResponse: (status: Status, esn: String) -> Unit) : AgentReadyListener<GameUserManager> {
    override fun onReady(agent: GameUserManager) {
        agent.logoutUser { status, _ ->
            val esn = NetflixPlatformProvider.netflixPlatform?.getServiceManager()?.getAgent(ConfigurationAgent::class.java)?.getEsn()
            ThreadUtils.MAIN_HANDLER.post { onResponse(status, esn ?: "") }
        }
    }

    override fun onFailed() {
        ThreadUtils.MAIN_HANDLER.post { onResponse(CommonStatus.AGENT_INIT_FAILED, "") }
    }
}
