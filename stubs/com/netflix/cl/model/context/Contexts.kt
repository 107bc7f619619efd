// Stand-in for the client-logging library's device contexts (called members only).
package com.netflix.cl.model.context

import com.netflix.cl.model.CLContext

data class Device(val device: String?) : CLContext()

data class Esn(val esn: String) : CLContext()

data class OsVersion(val version: String) : CLContext()

data class ScreenResolution(val width: Long, val height: Long) : CLContext()

/** Offset of the device's time zone from UTC, in milliseconds. */
data class TimeZone(val offsetMillis: Long) : CLContext()
