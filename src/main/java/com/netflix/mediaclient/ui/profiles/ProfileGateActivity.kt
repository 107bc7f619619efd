/*
 * Shows a non-cancelable dialog of every profile from its own repository and finishes once a
 * selection succeeds. The list loads after the dialog is shown, and its buttons are added on the
 * main thread. Each button asks for the PIN when needed, then selects. A failed selection writes
 * its status text under the list. Visibility is reported shown in onCreate and hidden in
 * onDestroy.
 */
package com.netflix.mediaclient.ui.profiles

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.netflix.mediaclient.ui.UiVisibilityManager
import com.netflix.mediaclient.ui.menu.MenuSettingsRepository
import com.netflix.mediaclient.ui.text
import com.netflix.mediaclient.util.ThreadUtils

/** The profile gate: the account's profiles to pick from (with its PIN when it has one); closes once one is selected. */
class ProfileGateActivity : Activity() {
    /**
     * A repository of its own, separate from the menu's shared instance.
     */
    private val repository = MenuSettingsRepository()
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiVisibilityManager.onUiVisibilityChange(true)
        val builder = AlertDialog.Builder(this).setTitle("Choose a profile")
        val profiles = LinearLayout(builder.context)
        profiles.orientation = LinearLayout.VERTICAL
        val error = TextView(builder.context)
        val content = LinearLayout(builder.context)
        content.orientation = LinearLayout.VERTICAL
        content.addView(profiles)
        content.addView(error)
        // Not cancelable, so back and outside taps leave the gate open until a selection succeeds.
        dialog = builder.setView(content).setCancelable(false).show()
        repository.getProfilesList { status, list, _ ->
            ThreadUtils.MAIN_HANDLER.post {
                // A failed load sets the error text but still lists whatever profiles came back.
                if (!status.isSucceeded()) error.text = status.text()
                for (profile in list) {
                    val button = Button(builder.context)
                    button.text = profile.profileName
                    button.setOnClickListener {
                        // Unlike the menu, the gate lists every profile, the current one included.
                        askPin(this, profile) { pin ->
                            repository.selectProfile(profile.profileGuid, pin) { result, _ ->
                                if (result.isSucceeded()) finish() else error.text = result.text()
                            }
                        }
                    }
                    profiles.addView(button)
                }
            }
        }
    }

    override fun onDestroy() {
        dialog.dismiss()
        UiVisibilityManager.onUiVisibilityChange(false)
        super.onDestroy()
    }
}
