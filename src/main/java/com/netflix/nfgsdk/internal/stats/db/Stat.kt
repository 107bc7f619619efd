package com.netflix.nfgsdk.internal.stats.db

/**
 * One queued stat: its name and value, the profile it was submitted for, the request UUID that keys its
 * callback and its row, and when it was submitted (ms since the epoch).
 */
data class Stat(
    private val name: String,
    private val value: Long,
    private val profileGuid: String?,
    private val requestUuid: String,
    val createdAt: Long,
) {
    fun AuthFailureError(): String = name

    fun values(): Long = value

    fun NetworkError(): String? = profileGuid

    fun JSONException(): String = requestUuid
}
