/*
 * Implements the leaderboard API by validating each call on the caller's thread, running the
 * matching request from LeaderboardRequests on an IO coroutine, and handing the outcome to
 * deliverInfo, deliverEntries or deliverEntry, which log the response and call the game's callback
 * on the main thread. The user agent arrives only through the platform's init callback, which also
 * registers the listener that swaps scope on sign-out. Each call captures the profile GUID before
 * launching, so a sign-out or profile switch during the request is reported as its own status
 * rather than a generic failure. Failures other than sign-out are logged twice, as handled
 * exceptions and as client-log events.
 */
package com.netflix.nfgsdk.internal.leaderboard

import com.netflix.android.api.common.FetchDirection
import com.netflix.android.api.leaderboard.LeaderboardEntry
import com.netflix.android.api.leaderboard.LeaderboardInfo
import com.netflix.android.api.leaderboard.LeaderboardPage
import com.netflix.android.api.leaderboard.LeaderboardStatus
import com.netflix.android.api.leaderboard.Leaderboards
import com.netflix.cl.model.game.LeaderboardService
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.InitCallback
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.util.StringUtils
import com.netflix.nfgsdk.internal.InternalSdk
import com.netflix.nfgsdk.internal.leaderboard.a.LeaderboardCl
import com.netflix.nfgsdk.internal.leaderboard.d.LeaderboardErrors
import com.netflix.nfgsdk.internal.leaderboard.d.LeaderboardInfoRequest
import com.netflix.nfgsdk.internal.leaderboard.d.TopEntriesRequest
import com.netflix.nfgsdk.internal.leaderboard.d.MoreEntriesRequest
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * An internal implementation of [Leaderboards] API.
 */

class LeaderboardsImpl(
    private val leaderboardCl: LeaderboardCl,
    private val netflixSdk: InternalSdk
) : Leaderboards {
    /**
     * Assigned only in onInitSuccess; checkStatus tests isInitialized before any read, so public
     * calls made earlier answer ERROR_PLATFORM_NOT_INITIALIZED instead of throwing. Each request
     * reads the current profile GUID and credentials from it.
     */
    lateinit var userAgent: UserAgent
    // Scope to execute coroutine from
    var scope = CoroutineScope(
        Dispatchers.IO + SupervisorJob()
    )

    init {
        // Registered at construction, so the object is usable at once, but calls only reach the
        // server after the platform reports success.
        netflixSdk.getPlatform().addInitCallback(object : InitCallback {
            override fun onInitFailure(status: Status) {
                // A failed init is only logged; userAgent stays unset, so calls keep answering
                // ERROR_PLATFORM_NOT_INITIALIZED unless a success follows.
                com.netflix.mediaclient.b.SdkLog.d(
                    TAG,
                    "onInitializationFailed $status"
                )
            }

            override fun onInitSuccess(userAgent: UserAgent) {
                this@LeaderboardsImpl.userAgent = userAgent
                com.netflix.mediaclient.b.SdkLog.i(TAG, "onInitialized")

                // Must follow the assignment above: listenForUserChanges reads userAgent and would
                // throw UninitializedPropertyAccessException if it were still unset.
                listenForUserChanges(this@LeaderboardsImpl)
            }
        })
    }

    /**
     * Runs on the caller's thread before anything is launched and checks in a fixed order: empty
     * name, then init, then profile. Example: an empty name before init gives ERROR_VALIDATION,
     * not ERROR_PLATFORM_NOT_INITIALIZED.
     */
    private fun checkStatus(leaderboardName: String): LeaderboardStatus {
        return if (StringUtils.isEmpty(leaderboardName)) {
            LeaderboardStatus.ERROR_VALIDATION
        } else if (this::userAgent.isInitialized) {
            // A null current profile GUID means no profile is chosen; callers rely on OK implying
            // a non-null GUID when they read it with !! right after.
            when (userAgent.currentProfileGuid) {
                null -> LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED
                else -> LeaderboardStatus.OK
            }
        } else {
            LeaderboardStatus.ERROR_PLATFORM_NOT_INITIALIZED
        }
    }

    /**
     *  Get entry for current player in leaderboard identified by [leaderboardName]. [entryCallback] will receive
     *  emitted value of type [LeaderboardEntry].
     */
    override fun getCurrentPlayerEntry(leaderboardName: String, entryCallback: Leaderboards.LeaderboardEntryCallback) {
        // All five public calls share this sequence: log the request, validate, capture the
        // profile, launch. Every path ends in a deliver method, so each request event gets a
        // matching response event.
        val service = LeaderboardService.fetchUser
        leaderboardCl.logRequested(service, leaderboardName)
        val status = checkStatus(leaderboardName)
        if (status != LeaderboardStatus.OK) {
            // Answered without a coroutine, but delivery still posts to the main thread, so the
            // callback never runs inside this call.
            deliverEntry(service, leaderboardName, entryCallback, status, null)
            return
        }
        // The GUID at launch; the failure paths compare it with the GUID at failure time to tell a
        // profile switch from an internal error.
        val capturedGuid = userAgent.currentProfileGuid!!

        // Reached only by what the try/catch below lets through: a Throwable that is not an
        // Exception, or one thrown from inside the catch block. errorStatus picks the status from
        // the cancellation message and the two GUIDs, and checkProfile then forces
        // ERROR_INTERRUPTED_BY_PROFILE_SWITCH if the profile differs at delivery.
        val handler = CoroutineExceptionHandler { _, exception ->
            val reportStatus = errorStatus(this, capturedGuid, userAgent.currentProfileGuid, exception)
            reportError(this, reportStatus, "$service$leaderboardName", exception)
            deliverEntry(service, leaderboardName, entryCallback, checkProfile(this, capturedGuid, reportStatus), null)
        }
        // Launched in whatever scope is current now; onLogout replaces scope before cancelling the
        // old one, so a call started after sign-out is not cancelled by it.
        scope.launch(handler) {
            try {
                val result = com.netflix.nfgsdk.internal.leaderboard.d.CurrentPlayerEntryRequest(leaderboardName, userAgent)
                    .send()
                // A profile switch during the request arrives here as a normal result with
                // ERROR_INTERRUPTED_BY_PROFILE_SWITCH and a null entry, not as an exception.
                forwardEntry(this@LeaderboardsImpl, service, leaderboardName, entryCallback, result.status, result.leaderboardEntry)
            } catch (exception: Exception) {
                val reportStatus = LeaderboardErrors.statusFor(exception)
                reportError(this@LeaderboardsImpl, reportStatus, "$service$leaderboardName", exception)
                deliverEntry(service, leaderboardName, entryCallback, reportStatus, null)
            }
        }
    }

    /**
     *  Get entries for [maxEntries] top players around current player in leaderboard identified by
     *  [leaderboardName]. [callback] will receive emitted value of type [LeaderboardEntriesResult].
     */
    override fun getEntriesAroundCurrentPlayer(
        leaderboardName: String,
        maxEntries: Int,
        callback: Leaderboards.LeaderboardEntriesCallback
    ) {
        // Same sequence as getCurrentPlayerEntry; maxEntries is passed to the server as given.
        val service = LeaderboardService.fetchAroundUser
        leaderboardCl.logRequested(service, leaderboardName)
        val status = checkStatus(leaderboardName)
        if (status != LeaderboardStatus.OK) {
            deliverEntries(service, leaderboardName, callback, status, null)
            return
        }
        val capturedGuid = userAgent.currentProfileGuid!!

        val handler = CoroutineExceptionHandler { _, exception ->
            val reportStatus = errorStatus(this, capturedGuid, userAgent.currentProfileGuid, exception)
            reportError(this, reportStatus, "$service$leaderboardName", exception)
            deliverEntries(service, leaderboardName, callback, checkProfile(this, capturedGuid, reportStatus), null)
        }
        scope.launch(handler) {
            try {
                val result = com.netflix.nfgsdk.internal.leaderboard.d.EntriesAroundPlayerRequest(leaderboardName, maxEntries, userAgent)
                    .send()
                // result.page is null exactly when result.status is not OK, as page() in
                // LeaderboardRequests builds it.
                forwardEntries(this@LeaderboardsImpl, service, leaderboardName, callback, result.status, result.page)
            } catch (exception: Exception) {
                val reportStatus = LeaderboardErrors.statusFor(exception)
                reportError(this@LeaderboardsImpl, reportStatus, "$service$leaderboardName", exception)
                deliverEntries(service, leaderboardName, callback, reportStatus, null)
            }
        }
    }

    /**
     *  Get leader board info for leader board specified by [leaderboardName]. Info is delivered in [callback].
     */
    override fun getLeaderboardInfo(leaderboardName: String, callback: Leaderboards.LeaderboardInfoCallback) {
        val service = LeaderboardService.fetchInfo
        leaderboardCl.logRequested(service, leaderboardName)
        val status = checkStatus(leaderboardName)
        if (status != LeaderboardStatus.OK) {
            deliverInfo(service, callback, leaderboardName, status, null)
            return
        }
        val capturedGuid = userAgent.currentProfileGuid!!

        val handler = CoroutineExceptionHandler { _, exception ->
            val reportStatus = errorStatus(this, capturedGuid, userAgent.currentProfileGuid, exception)
            reportError(this, reportStatus, "$service$leaderboardName", exception)
            // errorStatus already compares the two GUIDs, so its status is delivered as is.
            deliverInfo(service, callback, leaderboardName, reportStatus, null)
        }
        scope.launch(handler) {
            try {
                // Info needs no extra request fields; a missing name or entryCount in the answer
                // throws JSONException and lands in the catch below.
                val result = LeaderboardInfoRequest(leaderboardName, userAgent).send()
                forwardInfo(this@LeaderboardsImpl, service, callback, leaderboardName, result.status, result.info)
            } catch (exception: Exception) {
                val reportStatus = LeaderboardErrors.statusFor(exception)
                reportError(this@LeaderboardsImpl, reportStatus, "$service$leaderboardName", exception)
                deliverInfo(service, callback, leaderboardName, reportStatus, null)
            }
        }
    }

    /**
     * Get [maxEntries] entries around [cursor] in direction specified by [direction].
     * Result is delivered in [entriesCallback].
     */
    override fun getMoreEntries(
        leaderboardName: String,
        cursor: String,
        maxEntries: Int,
        direction: FetchDirection,
        entriesCallback: Leaderboards.LeaderboardEntriesCallback
    ) {
        // Only the board name is validated; cursor, maxEntries and direction are sent as given.
        val service = LeaderboardService.fetchMore
        leaderboardCl.logRequested(service, leaderboardName)
        val status = checkStatus(leaderboardName)
        if (status != LeaderboardStatus.OK) {
            deliverEntries(service, leaderboardName, entriesCallback, status, null)
            return
        }
        val capturedGuid = userAgent.currentProfileGuid!!

        val handler = CoroutineExceptionHandler { _, exception ->
            val reportStatus = errorStatus(this, capturedGuid, userAgent.currentProfileGuid, exception)
            reportError(this, reportStatus, "$service$leaderboardName", exception)
            deliverEntries(service, leaderboardName, entriesCallback, checkProfile(this, capturedGuid, reportStatus), null)
        }
        scope.launch(handler) {
            try {
                val result = MoreEntriesRequest(leaderboardName, cursor, maxEntries, direction, userAgent).send()
                forwardEntries(this@LeaderboardsImpl, service, leaderboardName, entriesCallback, result.status, result.page)
            } catch (exception: Exception) {
                val reportStatus = LeaderboardErrors.statusFor(exception)
                reportError(this@LeaderboardsImpl, reportStatus, "$service$leaderboardName", exception)
                deliverEntries(service, leaderboardName, entriesCallback, reportStatus, null)
            }
        }
    }

    /**
     *  Get [maxEntries] top players in leaderboard identified by [leaderboardName]. Result is delivered
     *  in [entriesCallback].
     */
    override fun getTopEntries(
        leaderboardName: String,
        maxEntries: Int,
        entriesCallback: Leaderboards.LeaderboardEntriesCallback
    ) {
        val service = LeaderboardService.fetchTop
        leaderboardCl.logRequested(service, leaderboardName)
        val status = checkStatus(leaderboardName)
        if (status != LeaderboardStatus.OK) {
            deliverEntries(service, leaderboardName, entriesCallback, status, null)
            return
        }
        val capturedGuid = userAgent.currentProfileGuid!!

        val handler = CoroutineExceptionHandler { _, exception ->
            val reportStatus = errorStatus(this, capturedGuid, userAgent.currentProfileGuid, exception)
            reportError(this, reportStatus, "$service$leaderboardName", exception)
            deliverEntries(service, leaderboardName, entriesCallback, reportStatus, null)
        }
        scope.launch(handler) {
            try {
                // Top entries need only maxEntries besides the board name and credentials.
                val result = TopEntriesRequest(leaderboardName, maxEntries, userAgent).send()
                forwardEntries(this@LeaderboardsImpl, service, leaderboardName, entriesCallback, result.status, result.page)
            } catch (exception: Exception) {
                val reportStatus = LeaderboardErrors.statusFor(exception)
                reportError(this@LeaderboardsImpl, reportStatus, "$service$leaderboardName", exception)
                deliverEntries(service, leaderboardName, entriesCallback, reportStatus, null)
            }
        }
    }

    // Records the outcome and hands the result to the callback on the main thread.
    internal fun deliverInfo(
        service: LeaderboardService,
        infoCallback: Leaderboards.LeaderboardInfoCallback,
        leaderboardName: String,
        status: LeaderboardStatus,
        leaderboardInfo: LeaderboardInfo?
    ) {
        // Logged on the calling thread before the hop to main, so the response event precedes the
        // callback; status.name is the enum constant's name, e.g. ERROR_NETWORK.
        leaderboardCl.logResponded(service, leaderboardName, status.name)
        // A fresh MainScope per delivery, separate from scope, so cancelling scope on sign-out
        // cannot drop a callback already posted here.
        MainScope().launch {
            notifyInfo(infoCallback, status, leaderboardInfo)
        }
    }

    /**
     * Page counterpart of deliverInfo; the page is null on every non-OK path in this class.
     */
    internal fun deliverEntries(
        service: LeaderboardService,
        leaderboardName: String,
        entriesCallback: Leaderboards.LeaderboardEntriesCallback,
        status: LeaderboardStatus,
        page: LeaderboardPage?
    ) {
        leaderboardCl.logResponded(service, leaderboardName, status.name)
        MainScope().launch {
            notifyEntries(entriesCallback, status, page)
        }
    }

    /**
     * Entry counterpart of deliverInfo; entry can be null even with OK when the answer has no
     * entry for the player.
     */
    internal fun deliverEntry(
        service: LeaderboardService,
        leaderboardName: String,
        entryCallback: Leaderboards.LeaderboardEntryCallback,
        status: LeaderboardStatus,
        entry: LeaderboardEntry?
    ) {
        leaderboardCl.logResponded(service, leaderboardName, status.name)
        MainScope().launch {
            notifyEntry(entryCallback, status, entry)
        }
    }

    companion object {
        private const val TAG = "nf_leaderboard"

        /**
         * Checked in this order, so a sign-out cancellation wins even if the profile also changed.
         * Example: captured A, current B and an ordinary error gives
         * ERROR_INTERRUPTED_BY_PROFILE_SWITCH; captured A, current A gives ERROR_INTERNAL.
         */
        private fun errorStatus(
            leaderboardPlatform: LeaderboardsImpl,
            originalProfile: String,
            currentGuid: String?,
            exception: Throwable
        ): LeaderboardStatus {
            if (exception is CancellationException && exception.message == "user signed out")
                return LeaderboardStatus.ERROR_USER_PROFILE_NOT_SELECTED
            if (!StringUtils.safeEquals(originalProfile, currentGuid))
                return LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH
            return LeaderboardStatus.ERROR_INTERNAL
        }

        /**
         * Reads the profile again at delivery time; a null current GUID also counts as different,
         * since the captured one is non-null.
         */
        private fun checkProfile(
            leaderboardPlatform: LeaderboardsImpl,
            originalProfile: String,
            status: LeaderboardStatus
        ): LeaderboardStatus {
            if (originalProfile != leaderboardPlatform.userAgent.currentProfileGuid) return LeaderboardStatus.ERROR_INTERRUPTED_BY_PROFILE_SWITCH
            return status
        }

        /**
         * The forward helpers only pass through to the instance's delivery methods from inside the
         * launched coroutines.
         */
        private fun forwardInfo(
            leaderboardPlatform: LeaderboardsImpl,
            service: LeaderboardService,
            infoCallback: Leaderboards.LeaderboardInfoCallback,
            leaderboardName: String,
            status: LeaderboardStatus,
            leaderboardInfo: LeaderboardInfo?
        ) {
            leaderboardPlatform.deliverInfo(service, infoCallback, leaderboardName, status, leaderboardInfo)
        }

        private fun forwardEntries(
            leaderboardPlatform: LeaderboardsImpl,
            service: LeaderboardService,
            leaderboardName: String,
            entriesCallback: Leaderboards.LeaderboardEntriesCallback,
            status: LeaderboardStatus,
            page: LeaderboardPage?
        ) {
            leaderboardPlatform.deliverEntries(service, leaderboardName, entriesCallback, status, page)
        }

        private fun forwardEntry(
            leaderboardPlatform: LeaderboardsImpl,
            service: LeaderboardService,
            leaderboardName: String,
            entryCallback: Leaderboards.LeaderboardEntryCallback,
            status: LeaderboardStatus,
            entry: LeaderboardEntry?
        ) {
            leaderboardPlatform.deliverEntry(service, leaderboardName, entryCallback, status, entry)
        }

        /**
         * Sign-out cancellations are not logged at all. Other failures are wrapped in a
         * LeaderboardException whose message is the label the callers pass as leaderboardName, the
         * service's string form followed directly by the board name. That exception is logged both
         * as a handled SDK exception and as a client-log failure event with errorStatus.
         */
        private fun reportError(
            leaderboardPlatform: LeaderboardsImpl,
            errorStatus: LeaderboardStatus,
            leaderboardName: String,
            cause: Throwable
        ) {
            if (!(cause is CancellationException && cause.message == "user signed out")) {
                val exception = LeaderboardException(leaderboardName, cause)
                leaderboardPlatform.netflixSdk.logHandledException(exception)
                leaderboardPlatform.leaderboardCl.logFailure(errorStatus, exception)
            }
        }

        /**
         * Reads userAgent, so it may only run after onInitSuccess has set it; the listener it adds
         * handles sign-out for every later call.
         */
        private fun listenForUserChanges(nfBridge: LeaderboardsImpl) {
            val snUserAgent = nfBridge.userAgent
            snUserAgent.addListener(
                userStatusListener(
                    nfBridge
                )
            )
        }
    }
}
