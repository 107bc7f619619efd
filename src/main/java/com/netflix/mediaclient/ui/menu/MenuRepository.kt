/*
 * The callback contract the menu and profile gate read from. Every query and action answers
 * through its lambda, except the two version strings and clear. selectProfile takes the PIN
 * collected by askPin, and logout answers with the ESN.
 */
package com.netflix.mediaclient.ui.menu

import android.content.Context
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

/** What the menu shows and does: profiles, versions, the ESN, switching profile, signing out. */
interface MenuRepository {
    fun getNgpUserVersion(): String

    fun getGameAppVersion(context: Context): String

    fun clear()

    fun getProfilesList(onResponse: (status: Status, profiles: List<UserProfile>, current: UserProfile?) -> Unit)

    fun refreshProfiles(onResponse: (status: Status) -> Unit)

    fun getEsn(onResponse: (esn: String) -> Unit)

    fun selectProfile(profileGuid: String?, pin: String, onResponse: (status: Status, profiles: UserProfile?) -> Unit)

    fun logout(onResponse: (status: Status, esn: String) -> Unit)
}
