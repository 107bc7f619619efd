/*
 * Supplies the in-game menu with profile, version, device and logout data, mostly through
 * callbacks. The callback-taking methods register a listener with NetflixPlatformProvider for
 * GameUserManager or ConfigurationAgent, and the work runs once that agent is ready. Only
 * getProfilesList handles the agent inline. It caches the current profile, which clear() resets.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import com.netflix.mediaclient.android.app.CommonStatus
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.b.SdkLog
import com.netflix.mediaclient.service.AgentReadyListener
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.configuration.ConfigurationAgent
import com.netflix.mediaclient.service.user.GameUserManager
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile
import com.netflix.mediaclient.util.PackageUtils

class MenuSettingsRepository() : MenuRepository {

    companion object {
        const val TAG: String = "MenuSettingsRepository"
    }

    /**
     * Set only when getProfilesList's agent becomes ready, and reset to null by clear().
     */
    private var currentProfile: UserProfile? = null

    /**
     * Returns a fixed string and needs no agent or context.
     */
    override fun getNgpUserVersion(): String {
        return "0.8.2+1999.afc87951"
    }

    /**
     * The version name comes from the package of the given context, through PackageUtils.
     */
    override fun getGameAppVersion(context: Context): String {
        return PackageUtils.getVersionName(context)
    }

    override fun clear() {
        currentProfile = null
    }
    /**
     * Status is OK even when the agent returns null profiles. The callback then gets an empty list
     * and the profile just cached. If the agent fails, it gets AGENT_INIT_FAILED, an empty list
     * and null.
     */
    override fun getProfilesList(onResponse: (status: Status, profiles: List<UserProfile>, current: UserProfile?) -> Unit) {
        NetflixPlatformProvider.registerAgentReadyListener(
            GameUserManager::class.java,
            object : AgentReadyListener<GameUserManager> {
                override fun onReady(agent: GameUserManager) {
                    val fromServer = agent.getProfiles()
                    val profileList = fromServer?.toList()
                    currentProfile = agent.getCurrentProfile()

                    if (profileList != null ) { onResponse(CommonStatus.OK, profileList,  agent.getCurrentProfile()) }
                    else onResponse(CommonStatus.OK, emptyList(), currentProfile)
                }

                override fun onFailed() {
                    SdkLog.d("MenuSettingsRepository", "getProfilesList NetflixPlatformProvider registerAgentReadyListener failed")
                    onResponse(CommonStatus.AGENT_INIT_FAILED, emptyList(), null)
                }
            }
        )
    }

    /**
     * The refresh runs in RefreshProfilesReadyListener, which gets the callback.
     */
    override fun refreshProfiles(onResponse: (status: Status) -> Unit) {
        NetflixPlatformProvider.registerAgentReadyListener(
            GameUserManager::class.java,
            RefreshProfilesReadyListener(onResponse)
        )
    }

    /**
     * The ESN comes from ConfigurationAgent, not GameUserManager.
     */
    override fun getEsn(onResponse: (esn: String) -> Unit) {
        NetflixPlatformProvider.registerAgentReadyListener(
            ConfigurationAgent::class.java,
            EsnReadyListener(onResponse)
        )
    }

    /**
     * profileGuid and pin pass unchanged to SelectProfileReadyListener, which calls onResponse.
     */
    override fun selectProfile(
        profileGuid: String?,
        pin: String,
        onResponse: (status: Status, profiles: UserProfile?) -> Unit
    ) {
        NetflixPlatformProvider.registerAgentReadyListener(
            GameUserManager::class.java,
            SelectProfileReadyListener(profileGuid, pin, onResponse)
        )
    }

    /**
     * The callback reports a status and an ESN string.
     */
    override fun logout(onResponse: (status: Status, esn: String) -> Unit) {
        NetflixPlatformProvider.registerAgentReadyListener(
            GameUserManager::class.java,
            LogoutReadyListener(onResponse)
        )
    }
}
