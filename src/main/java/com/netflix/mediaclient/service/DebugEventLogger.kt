/*
 * Builds JSON debug events and hands each one to Logger, flushing at once. The setters store
 * optional device, mode and user details in process-wide fields, and logSdkInit reads them when it
 * runs. @JvmStatic exposes each method as a static call for Java code.
 */
package com.netflix.mediaclient.service

import android.content.Context
import android.os.Build
import com.netflix.cl.Logger
import com.netflix.cl.model.event.discrete.DebugEvent
import com.netflix.mediaclient.android.app.Status
import com.netflix.nfgsdk.internal.storage.NgpStoreApi
import org.json.JSONObject

/**
 * Logs debug events for SDK init results and logouts.
 */
object DebugEventLogger {
    /**
     * Set through the setters below and read only when the init event is built, so a value set
     * after that event is logged never reaches it.
     */
    private var deviceIdStore: NgpStoreApi.NgpDeviceIdStoreBlob? = null
    /**
     * Written by setDevMode and sent as "devmod" when non-null.
     */
    private var devMod: String? = null
    /**
     * Written by setUserState and included only when non-null.
     */
    private var userState: String? = null

    @JvmStatic
    fun logLogout(reason: String) {
        // Any failure while building or sending the logout event is dropped, so reporting can
        // never throw into the caller.
        try {
            val json = JSONObject()
            // DebugEventType.Logout gives "logout" in the type field.
            json.put("type", DebugEventType.Logout.getType())
            json.put("reason", reason)
            Logger.logEvent(DebugEvent(json))
            // Flushes right away instead of waiting for a batch.
            Logger.flush()
        } catch (e: Exception) {
            // ignored
        }
    }

    @JvmStatic
    fun logSdkInit(
        context: Context,
        initStatus: Status
    ) {
        // Failures are swallowed so reporting never changes the init outcome.
        try {
            val json = JSONObject()
            json.put("type", DebugEventType.SdkInit.getType())
            // Optional fields are added only when set, so the event omits them instead of carrying
            // nulls.
            if (deviceIdStore != null) {
                // Gson turns the blob into JSON text, and JSONObject stores that text as a string
                // value. The field therefore arrives as an escaped string rather than a nested
                // object.
                json.put(
                    "deviceIdStore",
                    com.netflix.mediaclient.util.GsonUtils.getGson().toJson(
                        deviceIdStore
                    )
                )
            }
            json.put("ngpUserVer", "0.8.2+1999.afc87951")
            if (devMod != null) {
                json.put("devmod", devMod)
            }
            json.put("packageName", context.packageName)
            json.put("fingerPrint", Build.FINGERPRINT)
            json.put("android_api_level", Build.VERSION.SDK_INT)
            json.put("firstInstallTime", com.netflix.mediaclient.util.PackageUtils.getFirstInstallTime(context))
            json.put("upgradeTime", com.netflix.mediaclient.util.PackageUtils.getLastUpdateTime(context))
            // The numeric code, for example -2 for INIT_TIMEOUT or 0 for OK.
            json.put("statusCode", initStatus.getStatusCode().getValue())
            if (userState != null) json.put("userState", userState)
            Logger.logEvent(DebugEvent(json))
            Logger.flush()
        } catch (e: Exception) {
            // ignored
        }
    }

    @JvmStatic
    fun setDeviceIdStore(store: NgpStoreApi.NgpDeviceIdStoreBlob?) {
        // Overwrites any earlier value; passing null drops the field from later init events.
        deviceIdStore = store
    }

    @JvmStatic
    fun setDevMode(store: String?) {
        devMod = store
    }

    @JvmStatic
    fun setUserState(store: String?) {
        userState = store
    }
}
