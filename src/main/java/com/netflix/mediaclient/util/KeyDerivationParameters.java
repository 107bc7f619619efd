/*
 * Holds the input keying material, optional salt and info bytes for a Bouncy Castle key
 * derivation, and copies each array on the way in and on the way out, so callers can't change the
 * stored values. Separate static helpers query the active network through ConnectivityManager and
 * fill a request header map with client type, app and SDK versions, Android API level, form factor
 * and memory level. These helpers share no state with the key fields.
 */
package com.netflix.mediaclient.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

/**
 * Key derivation parameters (input keying material, salt, info), together with
 * connectivity checks and the common Netflix request headers.
 */
public final class KeyDerivationParameters implements org.bouncycastle.crypto.DerivationParameters {
    private byte[] info;
    private byte[] ikm;
    private boolean skip;
    private byte[] salt;
    
    /**
     * Leaves every field null, so each getter then returns null.
     */
    public KeyDerivationParameters() {
    }

    public KeyDerivationParameters(byte[] ikm, byte[] salt, byte[] info) {
        this(ikm, salt, info, (byte) 0);
    }

    /**
     * A null ikm is rejected with IllegalArgumentException. Salt and info are normalised: a null
     * or empty salt is stored as null, and a null info becomes an empty array.
     */
    private KeyDerivationParameters(byte[] ikm, byte[] salt, byte[] info, byte unused) {
        if (ikm == null) {
            throw new IllegalArgumentException("IKM (input keying material) should not be null");
        }
        this.ikm = ikm.clone();
        this.skip = false;
        // An empty salt is stored as null, so getSalt returns null for both "no salt" inputs.
        this.salt = salt == null || salt.length == 0 ? null : salt.clone();
        if (info == null) {
            info = new byte[0];
        }
        this.info = info.clone();
    }

    public final byte[] getIkm() {
        // Returns a fresh copy each call; changing it has no effect on this object.
        return this.ikm == null ? null : this.ikm.clone();
    }

    public final byte[] getSalt() {
        return this.salt == null ? null : this.salt.clone();
    }

    public final byte[] getInfo() {
        return this.info == null ? null : this.info.clone();
    }

    /**
     * ConnectivityManager.getActiveNetworkInfo throws SecurityException without the network-state
     * permission; mapping that to null makes callers report "not connected" instead of crashing.
     */
    private static NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
        try {
            return connectivityManager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Returns false for a null context, a missing service or no active network. It returns true
     * only when fully connected, so a network still connecting gives false.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(connectivityManager);
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isConnected();
    }

    /**
     * Same lookup chain as isNetworkConnected, but a network that is still connecting also counts
     * as true.
     */
    public static boolean isNetworkConnectedOrConnecting(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = getActiveNetworkInfo(connectivityManager);
        if (activeNetworkInfo == null) {
            return false;
        }
        return activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Writes into the caller's map and returns that same map. A null client type from the platform
     * context falls back to "gamingSdk".
     */
    public static Map<String, String> addNetflixHeaders(Context context, Map<String, String> map, String esnPrefix) {
        String clientType = com.netflix.mediaclient.service.PlatformState.getPlatformContext().getClientType();
        map.put("X-Netflix.esnPrefix", esnPrefix);
        map.put("X-Netflix.clientType", clientType == null ? "gamingSdk" : clientType);
        addDeviceHeaders(context, map);
        return map;
    }

    /**
     * Uses put, so any existing entries with these header names are overwritten.
     */
    public static void addDeviceHeaders(Context context, Map<String, String> map) {
        map.put("X-Netflix.appVer", "0.8.2");
        map.put("X-Netflix.androidApi", DeviceUtils.getAndroidApiLevel());
        map.put("X-Netflix.deviceFormFactor", ScreenUtils.isTablet(context) ? "TABLET" : "PHONE");
        map.put("X-Netflix.ngpSdkVer", "0.8.2+1999.afc87951");
        map.put("X-Netflix.deviceMemoryLevel", DeviceUtils.getMemoryLevel());
    }

    /**
     * Returns null rather than false for a null context or missing service, and null when the
     * permission check fails.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService("connectivity");
        if (connectivityManager == null) {
            return null;
        }
        return getActiveNetworkInfo(connectivityManager);
    }

    public enum NetworkType {
        wifi,
        mobile,
        wired
    }
}
