/*
 * An immutable value for one queued stat, used for both the database rows and the send path;
 * createdAt is public for age checks, while the other fields go through getters.
 */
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
    fun getName(): String = name

    fun getValue(): Long = value

    fun getProfileGuid(): String? = profileGuid

    fun getRequestUuid(): String = requestUuid
}
