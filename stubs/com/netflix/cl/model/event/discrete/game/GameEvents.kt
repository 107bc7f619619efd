// Stand-in for the client-logging library's game events (called members only).
package com.netflix.cl.model.event.discrete.game

import com.netflix.cl.model.Event
import com.netflix.cl.model.game.AppStateType
import com.netflix.cl.model.game.Error
import com.netflix.cl.model.game.ErrorType

data class ErrorOccurred(val errorType: ErrorType, val error: Error) : Event()

data class AppStateChanged(val sessionId: String?, val newState: AppStateType, val oldState: AppStateType) : Event()

class SignedOut : Event() {
    override fun toString() = "SignedOut()"
}
