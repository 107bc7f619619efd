/*
 * Shows a dialog with the status code named by the intent's extra, and finishes when it is
 * confirmed or cancelled.
 */
package com.netflix.mediaclient.ui.error

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.ui.UiVisibilityManager

/** The error screen: the status it was opened for, and a button that closes it. */
class ErrorActivity : Activity() {
    private var dialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiVisibilityManager.onUiVisibilityChange(true)
        // A missing extra falls back to INTERNAL_ERROR; the extra holds a StatusCode constant
        // name, so it is matched with valueOf.
        val code = StatusCode.valueOf(intent.getStringExtra(EXTRA_STATUS) ?: StatusCode.INTERNAL_ERROR.name)
        dialog = AlertDialog.Builder(this)
            .setTitle("Error")
            .setMessage("${code.name} (${code.getValue()})")
            .setPositiveButton("OK") { _, _ -> finish() }
            .setOnCancelListener { finish() }
            .show()
    }

    override fun onDestroy() {
        // Dismissed so the dialog does not outlive the activity.
        dialog?.dismiss()
        UiVisibilityManager.onUiVisibilityChange(false)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_STATUS = "status"
    }
}
