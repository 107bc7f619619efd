/*
 * Shows an email and password dialog and runs the sign-in chain when its positive button is
 * pressed. signIn disables the button, gets a reCAPTCHA token, then hands email, password and
 * token to the user agent. Every outcome lands in done on the main thread. done opens the profile
 * gate and finishes on success, or shows the status and re-enables the button.
 */
package com.netflix.mediaclient.ui.auth

import android.app.AlertDialog
import android.os.Bundle
import android.text.InputType
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.StatusImpl
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.PlatformState
import com.netflix.mediaclient.service.user.LoginParams
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.ui.UiVisibilityManager
import com.netflix.mediaclient.ui.api.ProfileGateReason
import com.netflix.mediaclient.ui.text
import com.netflix.mediaclient.util.ThreadUtils

/**
 * The sign-in screen: email and password. Signing in runs the reCAPTCHA check, then the user
 * agent's sign-in with its token; a refusal is shown on the screen, which hands on to the profile
 * gate and closes once signed in.
 */
class LoginActivity : ComponentActivity() {
    private lateinit var email: EditText
    private lateinit var password: EditText
    private lateinit var error: TextView
    private lateinit var dialog: AlertDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the false report in onDestroy, so listeners see one shown and one hidden
        // report for this screen.
        UiVisibilityManager.onUiVisibilityChange(true)
        val builder = AlertDialog.Builder(this).setTitle("Sign in")
        // The fields are built with the builder's context so they take the dialog's theme.
        email = EditText(builder.context)
        email.hint = "Email"
        email.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        password = EditText(builder.context)
        password.hint = "Password"
        password.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        error = TextView(builder.context)
        val form = LinearLayout(builder.context)
        form.orientation = LinearLayout.VERTICAL
        form.addView(email)
        form.addView(password)
        form.addView(error)
        // Both Cancel and cancelling the dialog finish the activity, not just the dialog.
        dialog = builder.setView(form)
            .setPositiveButton("Sign in", null)
            .setNegativeButton("Cancel") { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
        // Set after show, so that a refused sign-in leaves the dialog open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { signIn() }
    }

    private fun signIn() {
        // Disabled so a second tap cannot start another check while one runs; done re-enables it
        // only on failure.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        // Clears the previous refusal before the new attempt.
        error.text = null
        RecaptchaManager(this).execute(object : RecaptchaManager.RecaptchaResponseCallback {
            override fun onRecaptchaResponse(response: RecaptchaManager.RecaptchaResponse) {
                val token = response.gpsToken
                // Looked up when the check answers; with no platform created yet this is null and
                // the NGP_PLATFORM_NOT_CREATED status is shown.
                val agent = NetflixPlatformProvider.netflixPlatform?.getServiceManager()?.getAgent(UserAgent::class.java)
                // Checked in order: a missing token wins over a missing agent, and the user agent
                // is called only with both present.
                when {
                    // With no token the check's own status is shown.
                    token == null -> done(response.status)
                    agent == null -> done(StatusImpl(StatusCode.NGP_PLATFORM_NOT_CREATED))
                    else -> agent.loginUser(LoginParams(email.text.toString(), password.text.toString(), token)) { status, _ ->
                        ThreadUtils.MAIN_HANDLER.post { done(status) }
                    }
                }
            }
        })
    }

    private fun done(status: Status) {
        if (status.isSucceeded()) {
            // Opened through the UI host, so the gate starts from the activity held by the
            // activity state manager.
            PlatformState.getPlatformContext().getUiHost().showProfileGate(ProfileGateReason.passwordSignIn)
            finish()
            return
        }
        // A refusal shows its code's name followed by its number in parentheses.
        error.text = status.text()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
    }

    override fun onDestroy() {
        // Dismissed here so the dialog does not outlive the activity.
        dialog.dismiss()
        UiVisibilityManager.onUiVisibilityChange(false)
        super.onDestroy()
    }
}
