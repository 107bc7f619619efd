/*
 * Collects a profile's PIN before a switch. A profile without one continues at once on the
 * caller's thread. A protected profile gets a numeric dialog whose OK passes the typed text on.
 */
package com.netflix.mediaclient.ui.profiles

import android.app.AlertDialog
import android.content.Context
import android.text.InputType
import android.widget.EditText
import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile

/** Asks for the profile's PIN when it has one (an empty PIN when not), then goes on with it. */
fun askPin(context: Context, profile: UserProfile, then: (pin: String) -> Unit) {
    if (!profile.isPinProtected) {
        then("")
        return
    }
    val builder = AlertDialog.Builder(context).setTitle("PIN for ${profile.profileName}")
    val pin = EditText(builder.context)
    pin.hint = "PIN"
    // A number keyboard with the digits masked.
    pin.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    // Cancel only closes the dialog; then is not called, so no switch happens.
    builder.setView(pin)
        .setPositiveButton("OK") { _, _ -> then(pin.text.toString()) }
        .setNegativeButton("Cancel", null)
        .show()
}
