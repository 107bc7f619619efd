package com.netflix.mediaclient.ui.game

/** The SDK's menu popup; its screen comes with the menu. */
class GamesMenuPopupWindow {
    companion object {
        /** Resets the menu's shared state at sign-out. */
        fun reset() {
        }
    }
}
