/*
 * Broadcasts a shown or hidden flag to every registered listener, in registration order, on the
 * caller's thread.
 */
package com.netflix.mediaclient.ui

import java.util.concurrent.CopyOnWriteArraySet

/** Tells its listeners when the SDK's screens show or hide; the screens report it. */
object UiVisibilityManager {
    interface UiVisibilityListener {
        fun onNetflixUiVisibilityChange(visible: Boolean)
    }

    /**
     * A copy-on-write set: a listener added twice is held once, and an add during a broadcast does
     * not disturb that broadcast.
     */
    private val listeners = CopyOnWriteArraySet<UiVisibilityListener>()

    fun registerUiVisibilityChangeListener(listener: UiVisibilityListener) {
        listeners.add(listener)
    }

    fun onUiVisibilityChange(visible: Boolean) {
        listeners.forEach { it.onNetflixUiVisibilityChange(visible) }
    }
}
