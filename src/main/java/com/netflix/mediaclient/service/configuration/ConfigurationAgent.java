/*
 * Runs with no dependencies: it logs the developer-options setting, then reads the device id from
 * the shared store and finishes init only inside that read's callback. getEsn therefore returns
 * null until the callback has run. When the store has no usable blob, the chosen ESN is written
 * back to the store, and on every path it is also saved to preferences.
 */
package com.netflix.mediaclient.service.configuration;

import android.provider.Settings;

import com.netflix.mediaclient.service.DebugEventLogger;
import com.netflix.mediaclient.util.PreferenceUtils;
import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

import java.util.UUID;

/**
 * The configuration agent ("config"). It gives the device its ESN: the one the apps of the same
 * SDK share on the device, else the one kept from before, else a new one; it is kept and shared.
 */
public class ConfigurationAgent extends com.netflix.mediaclient.service.ServiceAgent {
    private static final String PREF_ESN = "nf_drm_esn";
    private volatile String esn;

    public ConfigurationAgent(PlatformClientContext context) {
        super(context, new String[0]);
    }

    @Override
    public String getAgentName() {
        return "config";
    }

    @Override
    public void doInit() {
        // 0 is the default when the setting is absent, so the logged value is "0" unless the
        // setting holds another number.
        DebugEventLogger.setDevMode(String.valueOf(Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0)));
        serviceManager.getNgpStore().readDeviceIdStore(new NgpStoreApi.ReadCallback<NgpStoreApi.NgpDeviceIdStoreBlob>() {
            @Override
            public boolean isResponseValid(NgpStoreApi.NgpDeviceIdStoreBlob blob) {
                // Only a blob that carries an ESN counts as valid.
                return blob != null && blob.esn != null;
            }

            @Override
            public void onNgpStoreReadDone(NgpStoreApi.NgpDeviceIdStoreBlob blob) {
                if (blob == null) {
                    String kept = PreferenceUtils.getString(context, PREF_ESN, null);
                    // Example: maker "M" and model "A 1" give a new ESN of "M_A_1-" followed by a
                    // random UUID.
                    blob = new NgpStoreApi.NgpDeviceIdStoreBlob(kept != null ? kept
                            : com.netflix.mediaclient.service.configuration.esn.EsnUtils.getDeviceModel()
                            + "-" + UUID.randomUUID(), context.getPackageName());
                    serviceManager.getNgpStore().writeDeviceIdStore(blob);
                }
                DebugEventLogger.setDeviceIdStore(blob);
                esn = blob.esn;
                // Written on every init, so afterward the preferences hold the same ESN as the
                // store for the next fallback.
                PreferenceUtils.putString(context, PREF_ESN, esn);
                PreferenceUtils.commit(context);
                initCompleted(com.netflix.mediaclient.android.app.CommonStatus.OK);
            }
        });
    }

    /** The device's ESN. */
    public String getEsn() {
        return esn;
    }

    /** The shared logout is turned off (setting "nf_shared_logout_off"). */
    public boolean isSharedLogoutOff() {
        // parseBoolean is true only for "true" in any letter case; a missing setting reads as null
        // and gives false.
        return Boolean.parseBoolean(PreferenceUtils.getString(context, "nf_shared_logout_off", null));
    }

    /** Sign-in by SSO is turned off (setting "nf_sso_off"): the password screen is shown instead. */
    public boolean isSsoOff() {
        return Boolean.parseBoolean(PreferenceUtils.getString(context, "nf_sso_off", null));
    }
}
