/*
 * Builds a popup over the activity's decor view and fills it from the menu repository. The
 * companion tracks at most one menu in showing. show dismisses the previous menu, shows the new
 * one and reports it visible. The dismiss listener clears the slot and reports it hidden. Refresh,
 * Sign out and each profile button end in update, which reloads the list and redraws the views on
 * the main thread.
 */
package com.netflix.mediaclient.ui.game

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.netflix.mediaclient.ui.UiVisibilityManager
import com.netflix.mediaclient.ui.menu.MenuRepository
import com.netflix.mediaclient.ui.menu.MenuSettingsRepository
import com.netflix.mediaclient.ui.profiles.askPin
import com.netflix.mediaclient.ui.text
import com.netflix.mediaclient.util.ThreadUtils

/**
 * The SDK's menu over the game's activity: the current profile and the others to switch to, the
 * SDK and game versions, the ESN, refreshing and signing out. It is fed by the menu repository.
 */
class GamesMenuPopupWindow private constructor(private val activity: Activity, private val repository: MenuRepository) {
    /**
     * Heads the menu with the current profile's name and the last action's result.
     */
    private val current = TextView(activity)
    /**
     * One button per other profile, rebuilt on each update.
     */
    private val profiles = LinearLayout(activity)
    private val esn = TextView(activity)
    private val window: PopupWindow

    init {
        val content = LinearLayout(activity)
        content.orientation = LinearLayout.VERTICAL
        content.setBackgroundColor(Color.WHITE)
        profiles.orientation = LinearLayout.VERTICAL
        val versions = TextView(activity)
        // Set once when the menu is built; only the profile lines and the ESN change later.
        versions.text = "SDK ${repository.getNgpUserVersion()}, game ${repository.getGameAppVersion(activity)}"
        content.addView(current)
        content.addView(profiles)
        content.addView(versions)
        content.addView(esn)
        content.addView(button("Refresh") { repository.refreshProfiles { status -> update(status.text()) } })
        // The second value is the ESN passed back by logout; it is shown before the profile list
        // reloads.
        content.addView(button("Sign out") { repository.logout { status, e -> esn.text = "ESN $e"; update(status.text()) } })
        // The last argument makes the popup focusable, so it takes key input such as back.
        window = PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        window.setOnDismissListener {
            // Compared by identity, so the slot is cleared only while this menu still owns it.
            if (showing === this) showing = null
            // Also runs for hide(), so each dismissed menu reports hidden.
            UiVisibilityManager.onUiVisibilityChange(false)
        }
    }

    private fun button(label: String, onClick: () -> Unit): Button {
        val button = Button(activity)
        button.text = label
        button.setOnClickListener { onClick() }
        return button
    }

    /** Shows the profiles again, the current one first, with the last result when there is one. */
    private fun update(result: String?) {
        // The list answer is posted to the main thread before any view is touched.
        repository.getProfilesList { status, list, profile ->
            ThreadUtils.MAIN_HANDLER.post {
                // For a current profile "Main" after an action, this reads "Main - " plus the
                // status text; with no result it is just "Main".
                current.text = (profile?.profileName ?: "No profile") + (result?.let { " - $it" } ?: "")
                // A failed list load appends its status text after any action result.
                if (!status.isSucceeded()) current.append(" - " + status.text())
                profiles.removeAllViews()
                for (other in list) {
                    // Skips the current profile, so only profiles to switch to get buttons; with
                    // no current profile, every profile with a GUID gets one.
                    if (other.profileGuid == profile?.profileGuid) continue
                    profiles.addView(button(other.profileName) {
                        // askPin continues at once with an empty PIN for profiles without one.
                        askPin(activity, other) { pin ->
                            repository.selectProfile(other.profileGuid, pin) { status, _ -> update(status.text()) }
                        }
                    })
                }
            }
        }
        // Requested alongside the profile list, not after it.
        repository.getEsn { esn.text = "ESN $it" }
    }

    companion object {
        /**
         * Shared by every menu instance and cleared by reset.
         */
        private val repository: MenuRepository = MenuSettingsRepository()
        private var showing: GamesMenuPopupWindow? = null

        /** Shows the menu over the activity, in place of one already shown. */
        fun show(activity: Activity) {
            // Dismisses any previous menu first, so its hidden report comes before this one's
            // shown report.
            hide()
            val menu = GamesMenuPopupWindow(activity, repository)
            showing = menu
            menu.window.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
            UiVisibilityManager.onUiVisibilityChange(true)
            // Filled after showing, so the popup first appears with empty profile and ESN lines.
            menu.update(null)
        }

        fun hide() {
            showing?.window?.dismiss()
        }

        /** Resets the menu's shared state at sign-out: the repository's cached profile. */
        fun reset() {
            // Leaves a menu that is showing on screen.
            repository.clear()
        }
    }
}
