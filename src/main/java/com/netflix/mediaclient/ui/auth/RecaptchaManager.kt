/*
 * Wraps one reCAPTCHA run: execute creates a fresh RecaptchaRequestHandler for the activity and
 * callback and starts it, so each call is a separate check.
 */
package com.netflix.mediaclient.ui.auth

import androidx.activity.ComponentActivity
import com.netflix.mediaclient.android.app.Status

/** Runs the reCAPTCHA check for a sign-in screen and answers with its token or its refusal. */
class RecaptchaManager(private val activity: ComponentActivity) {

    interface RecaptchaResponseCallback {
        fun onRecaptchaResponse(response: RecaptchaResponse)
    }

    /**
     * The sign-in screen treats a null gpsToken as a failed check and shows status.
     */
    data class RecaptchaResponse(
        val gpsToken: String?,
        val error: String?,
        val status: Status,
        val timeTakenMs: Int,
    )

    fun execute(callback: RecaptchaResponseCallback) {
        RecaptchaRequestHandler(activity, callback).execute()
    }
}
