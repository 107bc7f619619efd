// Stand-in for the client-logging library's discrete events (called members only).
package com.netflix.cl.model.event.discrete

import com.netflix.cl.model.Event
import org.json.JSONObject

data class DebugEvent(val data: JSONObject) : Event()

/** The crash of the app's previous run. */
data class LastAppCrashed(val crash: String) : Event()
