/*
 * Serialises blobs to JSON with the shared Gson instance and keeps them under three fixed keys in
 * the device-wide store. Writes go straight through on the calling thread. Reads are posted to the
 * handler's thread, where the JSON is parsed and the callback both judges and receives the blob.
 */
package com.netflix.nfgsdk.internal.storage;

import android.content.Context;
import android.os.Handler;

import com.netflix.mediaclient.util.GsonUtils;

import standin.store.SharedDeviceStore;

/**
 * The store that the apps of the same games SDK share on a device: the device-id blob and the
 * logout blob, and the SSO token blob, as JSON. A read runs on the given handler and hands on the blob when the callback
 * finds it valid, else null.
 */
public class NgpStoreApi {
    public interface ReadCallback<T> {
        /**
         * Called with the parsed blob, which is null when nothing is stored under the key;
         * returning false makes the done callback receive null.
         */
        boolean isResponseValid(T blob);

        void onNgpStoreReadDone(T blob);
    }

    /** The device's id, and the package of the app that wrote it. */
    public static class NgpDeviceIdStoreBlob {
        public String esn;
        public String writer;

        public NgpDeviceIdStoreBlob(String esn, String writer) {
            this.esn = esn;
            this.writer = writer;
        }
    }

    /** The last sign-out on the device: the package of the app that wrote it, and when. */
    public static class LogoutStoreBlob {
        public String writer;
        public long time;

        public LogoutStoreBlob(String writer, long time) {
            this.writer = writer;
            this.time = time;
        }
    }

    /** A sign-in token that another app of the same SDK left for the device, and that app's package. */
    public static class SsoStoreBlob {
        /**
         * This class has no constructor or write method for this blob, so Gson fills it only on
         * read.
         */
        public String token;
        public String writer;
    }

    private static final String DEVICE_ID = "deviceId";
    private static final String LOGOUT = "logout";
    private static final String SSO = "sso";
    private final Context context;
    private final Handler handler;

    public NgpStoreApi(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void readLogoutStore(ReadCallback<LogoutStoreBlob> callback) {
        read(LOGOUT, LogoutStoreBlob.class, callback);
    }

    public void writeLogoutStore(LogoutStoreBlob blob) {
        // Runs on the caller's thread, unlike reads, which go through the handler.
        SharedDeviceStore.write(context, LOGOUT, GsonUtils.getGson().toJson(blob));
    }

    public void readSsoStore(ReadCallback<SsoStoreBlob> callback) {
        read(SSO, SsoStoreBlob.class, callback);
    }

    public void readDeviceIdStore(ReadCallback<NgpDeviceIdStoreBlob> callback) {
        read(DEVICE_ID, NgpDeviceIdStoreBlob.class, callback);
    }

    public void writeDeviceIdStore(NgpDeviceIdStoreBlob blob) {
        SharedDeviceStore.write(context, DEVICE_ID, GsonUtils.getGson().toJson(blob));
    }

    private <T> void read(String key, Class<T> type, ReadCallback<T> callback) {
        handler.post(() -> {
            String json = SharedDeviceStore.read(context, key);
            // A missing key skips parsing and passes null straight to the validity check.
            T blob = json == null ? null : GsonUtils.getGson().fromJson(json, type);
            // Both callback methods run on the handler's thread, with the validity check first.
            callback.onNgpStoreReadDone(callback.isResponseValid(blob) ? blob : null);
        });
    }
}
