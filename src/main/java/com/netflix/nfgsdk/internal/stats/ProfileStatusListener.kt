/*
 * Reacts to user-state events by driving the stats submitter: a logout or a real profile switch
 * fails the waiting callbacks and schedules cleanup of stale rows.
 */
package com.netflix.nfgsdk.internal.stats

import com.netflix.android.api.stats.StatsStatus
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.user.UserStatusListener

/**
 * Answers the waiting submitStatNow callbacks when the profile goes away, drops the rows of profiles the
 * user no longer has, and after a switch sends what the new profile has queued.
 */
class ProfileStatusListener(private val submitter: StatsSubmitter) : UserStatusListener {
    /**
     * Login needs no action in this listener.
     */
    override fun onLogin() {}

    override fun onLogout(reason: UserAgent.LogoutReason) {
        submitter.failPendingCallbacks(StatsStatus.ERROR_USER_PROFILE_NOT_SELECTED)
        submitter.scheduleStaleStatCleanup()
    }

    override fun onProfileChange(changed: Boolean) {
        // A change event with changed false means the same profile stayed, so nothing is failed or
        // cleaned.
        if (!changed) return
        submitter.failPendingCallbacks(StatsStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH)
        submitter.scheduleStaleStatCleanup()
        // Skipped when the user agent or its current profile GUID is null, so no send is queued
        // without a profile.
        submitter.userAgent?.currentProfileGuid?.let(submitter::scheduleSendStats)
    }
}
