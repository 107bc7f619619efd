/*
 * Runs one reCAPTCHA check for a login action tied to a ComponentActivity and reports at most one
 * RecaptchaResponse to the caller on the main thread. execute first checks the activity and Play
 * Services through canDoRecaptcha. It then fetches the login configuration from UserAgent for the
 * site key and timeout, arms a main-thread timeout, and calls init then execute on the Recaptcha
 * client. Success, failure, timeout and early exits all take responseCallback and set it to null
 * before posting, so only the first to finish delivers. On activity destroy the handler cancels
 * the timeout, drops the callback and closes any handle.
 */
package com.netflix.mediaclient.ui.auth

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.recaptcha.Recaptcha
import com.google.android.gms.recaptcha.RecaptchaAction
import com.google.android.gms.recaptcha.RecaptchaHandle
import com.google.android.gms.recaptcha.RecaptchaResultData
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.game.ErrorOccurred
import com.netflix.cl.model.game.ErrorType
import com.netflix.mediaclient.StatusCode
import com.netflix.mediaclient.android.app.CommonStatus
import com.netflix.mediaclient.android.app.StatusImpl
import com.netflix.mediaclient.android.app.Status
import com.netflix.mediaclient.service.NetflixPlatformProvider
import com.netflix.mediaclient.service.user.UserAgent
import com.netflix.mediaclient.service.webclient.model.leafs.game.login.NgpLoginConfigurationResponse
import com.netflix.mediaclient.util.ThreadUtils

class RecaptchaRequestHandler (val activity: ComponentActivity, caller: RecaptchaManager.RecaptchaResponseCallback) : LifecycleObserver {

    /**
     * Nulled the moment a result is sent, which keeps a timeout and a late reCAPTCHA reply from
     * both reaching the caller.
     */
    private var responseCallback: RecaptchaManager.RecaptchaResponseCallback? = caller
    private var timeoutRunnable: TimeoutRunnable? = null
    private var recaptchaHandle: RecaptchaHandle? = null
    var caller = caller

    companion object {
        private const val TAG = "nf_recaptcha"
        /**
         * Compared against getLongVersionCode of the Play Services package, so a device reporting
         * 20200524 gets NGP_GPS_OLD_VERSION.
         */
        const val MIN_RECAPTCHA_V3_VERSION = 20200525

        /**
         * Checks run in order and the first failure decides the code: activity finishing or
         * destroyed, then the package missing (null info or NameNotFoundException), then a version
         * that is too low, then GoogleApiAvailability. Only SUCCESS yields OK, and any result
         * other than SERVICE_UPDATING maps to NGP_GPS_INELIGIBLE_OTHER.
         */
        fun canDoRecaptcha(activity: Activity): StatusCode {
            if (activity.isFinishing || activity.isDestroyed) {
                return StatusCode.NGP_ACTIVITY_FINISHED
            }

            val packageManager = activity.packageManager
            try {
                val pkgInfo: PackageInfo? = packageManager?.getPackageInfo("com.google.android.gms", 0)
                pkgInfo?.let {
                    com.netflix.mediaclient.b.SdkLog.d(TAG, "GPS packageInfo found=%d needed=%d", PackageInfoCompat.getLongVersionCode(it), MIN_RECAPTCHA_V3_VERSION)
                    if (PackageInfoCompat.getLongVersionCode(it) < MIN_RECAPTCHA_V3_VERSION) {
                        return StatusCode.NGP_GPS_OLD_VERSION
                    }
                } ?: return StatusCode.NGP_GPS_NOT_INSTALLED
            } catch (e: PackageManager.NameNotFoundException) {
                // not found
                return StatusCode.NGP_GPS_NOT_INSTALLED
            }

            val status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity)
            return when (status) {
                ConnectionResult.SUCCESS -> {
                    StatusCode.OK
                }
                ConnectionResult.SERVICE_UPDATING -> {
                    StatusCode.NGP_GPS_UPDATING
                }
                else -> {
                    StatusCode.NGP_GPS_INELIGIBLE_OTHER
                }
            }
        }

        /**
         * Cancels the pending timeout first so it cannot also report, then sends the token with
         * status OK and the milliseconds elapsed since startTime.
         */
        private fun onRecaptchaSuccess(
            self: RecaptchaRequestHandler,
            startTime: Long,
            recaptchaToken: RecaptchaResultData
        ) {
            self.timeoutRunnable?.let {
                ThreadUtils.MAIN_HANDLER.removeCallbacks(it)
            }
            val timeTaken = System.currentTimeMillis() - startTime
            val response = RecaptchaManager.RecaptchaResponse(
                gpsToken = recaptchaToken.tokenResult,
                error = null,
                status = CommonStatus.OK,
                timeTakenMs = timeTaken.toInt(),
            )
            // Taking the callback out before posting means a later sendError on this handler posts
            // with a null callback and delivers nothing.
            val cb = self.responseCallback
            self.responseCallback = null
            ThreadUtils.MAIN_HANDLER.post {
                cb?.onRecaptchaResponse(response)
            }
        }

        /**
         * Reports NGP_GPS_EXECUTE_ERROR with the elapsed time; the exception itself is not passed
         * on.
         */
        private fun onExecuteError(
            startTime: Long,
            self: RecaptchaRequestHandler,
            e: Exception
        ) {
            val timeTaken = System.currentTimeMillis() - startTime
            self.sendError(
                StatusImpl(StatusCode.NGP_GPS_EXECUTE_ERROR),
                timeTaken.toInt()
            )
        }

        /**
         * Reports NGP_GPS_INIT_ERROR with -1 as the time taken.
         */
        private fun onExecuteErrorInit(
            self: RecaptchaRequestHandler,
            e: Exception
        ) {
            self.sendError(StatusImpl(StatusCode.NGP_GPS_INIT_ERROR), -1)
        }

        private fun executeRecaptcha(
            self: RecaptchaRequestHandler,
            startTime: Long,
            i: RecaptchaHandle
        ) {
            // Keeps the handle so onDestroy can close it; both outcomes of the "login" action go
            // through helpers that cancel the timeout.
            self.recaptchaHandle = i
            Recaptcha.getClient(self.activity)
                .execute(i, RecaptchaAction("login"))
                .addOnSuccessListener { r: RecaptchaResultData ->
                    onRecaptchaSuccess(
                        self,
                        startTime,
                        r
                    )
                }
                .addOnFailureListener { e: Exception ->
                    onExecuteError(
                        startTime,
                        self,
                        e
                    )
                }
        }
    }

    init {
        // Registering as an observer makes onDestroy below run on the activity's ON_DESTROY event.
        activity.lifecycle.addObserver(this)
    }

    /**
     * Shared failure path: cancels the timeout, logs an ErrorOccurred event with the status code's
     * name and numeric value, and hands the caller a response with a null token and that numeric
     * value as text in error.
     */
    private fun sendError(status: Status, timeTakenMs: Int) {
        timeoutRunnable?.let {
            ThreadUtils.MAIN_HANDLER.removeCallbacks(it)
        }
        val response = RecaptchaManager.RecaptchaResponse(
            status = status,
            gpsToken = null,
            timeTakenMs = timeTakenMs,
            error = status.getStatusCode().getValue().toString(),
        )
        Logger.logEvent(ErrorOccurred(ErrorType.identity, com.netflix.cl.model.game.Error(
            status.getStatusCode().name,
            status.getStatusCode().getValue().toString(),
            null, null))
        )
        val cb = responseCallback
        responseCallback = null
        ThreadUtils.MAIN_HANDLER.post {
            cb?.let {
                it.onRecaptchaResponse(response)
            }
        }
    }

    /**
     * Each early failure reports through sendError with -1 and returns, so the timeout is armed
     * only once a site key is known.
     */
    fun execute() {

        val gpsStatus: StatusCode = canDoRecaptcha(activity)
        if(gpsStatus.isError()) {
            sendError(StatusImpl(gpsStatus), -1)
            return
        }

        // A missing platform, service manager or agent all end up as null here and report
        // NGP_PLATFORM_NOT_CREATED.
        val agent = NetflixPlatformProvider.netflixPlatform?.getServiceManager()?.getAgent(UserAgent::class.java)
        if( agent == null ) {
            sendError(StatusImpl(StatusCode.NGP_PLATFORM_NOT_CREATED), -1)
            return
        }

        agent.getNgpLoginConfiguration(object : UserAgent.NgpLoginConfigCallback {
            override fun onLoginConfigFail(res: Status) {
                sendError(res, -1)
            }

            override fun onLoginConfigSuccess(response: NgpLoginConfigurationResponse) {

                // bail out if the activity is gone by now
                if( activity.isFinishing || activity.isDestroyed ) {
                    sendError(StatusImpl(StatusCode.NGP_ACTIVITY_FINISHED), -1)
                    return
                }

                val recaptchaConfig =
                    response.result.data.acquisitionLoginConfiguration.recaptchaConfiguration
                val key = recaptchaConfig?.siteKey
                // startTime is taken after the configuration arrives, so timeTakenMs covers only
                // reCAPTCHA init and execute, not the configuration fetch.
                val startTime = System.currentTimeMillis()
                // Without a reCAPTCHA configuration the timeout is 3000 ms; a configured 500
                // becomes 1000 and 5000 becomes 3000.
                val tms = recaptchaConfig?.let {
                    val t = it.timeoutMs
                    val min = 1000
                    val max = 3000
                    // clamp the values
                    if (t < min) min else if (t > max) max else t
                } ?: 3000

                // Checked before the timeout is armed, so a missing key reports at once with no
                // timeout to cancel.
                if( key == null ) {
                    sendError(StatusImpl(StatusCode.NGP_NO_SITE_KEY), -1)
                    return
                }

                // The timeout reports NGP_GPS_TIME_OUT with the clamped duration as time taken;
                // whichever of it or the Recaptcha listeners reaches the callback first is the one
                // delivered.
                timeoutRunnable = TimeoutRunnable(tms)
                ThreadUtils.MAIN_HANDLER.postDelayed(timeoutRunnable!!, tms.toLong())
                Recaptcha.getClient(activity)
                    .init(key)
                    .addOnSuccessListener { h: RecaptchaHandle ->
                        executeRecaptcha(
                            this@RecaptchaRequestHandler,
                            startTime,
                            h
                        )
                    }
                    .addOnFailureListener { e: Exception ->
                        onExecuteErrorInit(
                            this@RecaptchaRequestHandler,
                            e
                        )
                    }
            }
        })
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        timeoutRunnable?.let {
            ThreadUtils.MAIN_HANDLER.removeCallbacks(it)
        }
        responseCallback = null
        recaptchaHandle?.let {
            Recaptcha.getClient(activity).close(it)
        }
    }

    /**
     * Declared inner so run can call sendError on the handler that armed it.
     */
    private inner class TimeoutRunnable (val timeout: Int): Runnable {
        override fun run() {
            sendError(StatusImpl(StatusCode.NGP_GPS_TIME_OUT), timeout)
        }
    }
}
