/*
 * Builds a new platform from five agents on every create call, stores it in a volatile property
 * and routes agent-ready registrations to it. The create call must come before any registration: a
 * listener registered while no platform exists gets onFailed at once and is never retried.
 * Creation also hooks the user agent, so its sign-in state reaches DebugEventLogger as soon as
 * that agent is ready.
 */
package com.netflix.mediaclient.service

import com.netflix.mediaclient.service.configuration.ConfigurationAgent
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.nfgsdk.internal.GameAppContext

/** Creates the SDK's platform with its agents, and hands on agent-ready listeners to it. */
object NetflixPlatformProvider {
    @Volatile
    var netflixPlatform: NetflixPlatform? = null
        private set

    /** Creates the platform; it replaces any earlier one. All agents are targets, so all can be looked up. */
    fun createNetflixPlatform(context: GameAppContext): NetflixPlatform {
        // The user agent names "config", "msl" and "cl" as its dependencies, and these are the
        // names the first three agents return.
        val agents = arrayOf<Agent?>(
            ConfigurationAgent(context),
            com.netflix.mediaclient.service.msl.MslAgent(context),
            com.netflix.mediaclient.service.e.LoggingAgent(context),
            com.netflix.mediaclient.service.user.UserAgentImpl(context, arrayOf("config", "msl", "cl")),
            com.netflix.nfgsdk.internal.h.SessionAgent(context)
        )
        val platform = NetflixPlatformImpl(context, agents, arrayOf())
        netflixPlatform = platform
        // The user state goes with the SDK init event, which is logged when init finishes.
        platform.registerAgentReadyListener(UserAgent::class.java, object : AgentReadyListener<UserAgent> {
            override fun onReady(agent: UserAgent) {
                // A null user state is passed on as null.
                DebugEventLogger.setUserState(agent.userState?.name)
            }

            override fun onFailed() {
            }
        })
        return platform
    }

    /** onReady once the agent of that class has started, onFailed if it failed or there is no platform. */
    fun <T : Agent> registerAgentReadyListener(clazz: Class<T>, listener: AgentReadyListener<T>) {
        val platform = netflixPlatform as NetflixPlatformImpl?
        if (platform == null) {
            listener.onFailed()
        } else {
            platform.registerAgentReadyListener(clazz, listener)
        }
    }
}
