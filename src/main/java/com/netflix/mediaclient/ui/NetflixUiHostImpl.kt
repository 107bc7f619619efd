/*
 * Turns each UI-host request into an activity start or a menu call. Menu calls and screen starts
 * go through onMain, which runs them at once on the main thread or posts them there. Screen starts
 * use the activity last recorded by the activity state manager and are dropped with an error log
 * when there is none. Init failures and error requests both end in the error screen, with the
 * status code's name as an extra.
 */
package com.netflix.mediaclient.ui

import android.app.Activity
import android.content.Intent
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.b.SdkLog
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.auth.LoginActivity
import com.netflix.mediaclient.ui.error.ErrorActivity
import com.netflix.mediaclient.ui.game.GamesMenuPopupWindow
import com.netflix.mediaclient.ui.profiles.ProfileGateActivity
import com.netflix.mediaclient.util.ThreadUtils
import com.netflix.nfgsdk.internal.NetflixUiHost

/** Opens the SDK's screens over the game's current activity, on the main thread; it logs each call. */
class NetflixUiHostImpl : NetflixUiHost {

    /**
     * The menu opens over the given activity, not the recorded one.
     */
    override fun createMenuView(userAgent: UserAgent?, activity: Activity, balance: Int) = onMain {
        SdkLog.i(TAG, "createMenuView balance=%d", balance)
        GamesMenuPopupWindow.show(activity)
    }

    override fun hideNetflixMenu() = onMain {
        SdkLog.i(TAG, "hideNetflixMenu")
        GamesMenuPopupWindow.hide()
    }

    /**
     * Not wrapped in onMain itself; the error screen's start inside it is.
     */
    override fun onSdkInitFailed(status: Status) {
        SdkLog.i(TAG, "onSdkInitFailed %s", status)
        launchErrorActivityForStatus(status)
    }

    override fun showLoginPasswordUi() {
        SdkLog.i(TAG, "showLoginPasswordUi")
        start(LoginActivity::class.java)
    }

    override fun showProfileGate(reason: ProfileGateReason) {
        SdkLog.i(TAG, "showProfileGate %s", reason)
        start(ProfileGateActivity::class.java)
    }

    override fun launchErrorActivityForStatus(status: Status) {
        SdkLog.i(TAG, "launchErrorActivityForStatus %s", status)
        // The intent carries the code's name rather than the Status object, and ErrorActivity
        // turns it back into a StatusCode with valueOf.
        start(ErrorActivity::class.java) { putExtra(ErrorActivity.EXTRA_STATUS, status.getStatusCode().name) }
    }

    private fun start(screen: Class<out Activity>, extras: Intent.() -> Unit = {}) = onMain {
        // Read when the action runs, not when it is queued, so a start posted from a background
        // thread uses the activity recorded by then.
        val activity = NetflixActivityStateManager.currentActivity
        if (activity == null) {
            SdkLog.e(TAG, "no activity to open %s over", screen.simpleName)
        } else {
            // extras is applied to the new intent before it is started.
            activity.startActivity(Intent(activity, screen).apply(extras))
        }
    }

    private fun onMain(action: () -> Unit) {
        // Off the main thread the action is posted, so the call returns before the screen or menu
        // changes.
        if (ThreadUtils.isMainThread()) action() else ThreadUtils.MAIN_HANDLER.post(action)
    }

    companion object {
        private const val TAG = "nf_uiHost"
    }
}

/** A status as the screens show it: its code's name and number. */
internal fun Status.text() = "${getStatusCode().name} (${getStatusCode().getValue()})"
