/*
 * Holds the most recent activity weakly, so a destroyed activity can still be collected and then
 * reads as null.
 */
package com.netflix.mediaclient.ui

import android.app.Activity
import java.lang.ref.WeakReference

/** Remembers the game's current activity, for the SDK's screens. */
object NetflixActivityStateManager {
    private var current = WeakReference<Activity>(null)

    val currentActivity: Activity?
        get() = current.get()

    /**
     * Each call replaces the held activity.
     */
    fun onCheckUserAuth(activity: Activity) {
        current = WeakReference(activity)
    }
}
