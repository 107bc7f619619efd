// Stand-in for the ad-parameters service, which cannot be had here. It serves the parameters of
// one app from the local JSON file "<appName>.adparams.json" in the app's files folder, loaded on
// a background thread (a missing file gives no parameters), and tells its listeners when they are
// ready.
package com.cyreno.advertising;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class AdParams2 {
    public volatile boolean ready;
    private JSONObject params = new JSONObject();
    private final List<ParamListener> listeners = new ArrayList<>();

    public AdParams2(Context context, String appName) {
        final File file = new File(context.getFilesDir(), appName + ".adparams.json");
        new Thread(() -> {
            try {
                if (file.exists()) {
                    params = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                }
            } catch (Exception e) {
                Log.w("AdParams2", "Cannot read " + file, e);
            }
            List<ParamListener> toTell;
            synchronized (listeners) {
                ready = true;
                toTell = new ArrayList<>(listeners);
            }
            for (ParamListener listener : toTell) {
                listener.paramsChanged();
            }
        }).start();
    }

    public void addListener(ParamListener listener) {
        synchronized (listeners) {
            if (!ready) {
                listeners.add(listener);
                return;
            }
        }
        listener.paramsChanged();
    }

    public ArrayList<String> getArray(String key) {
        JSONArray array = params.optJSONArray(key);
        if (array == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    public boolean getBool(String key, boolean defaultValue) {
        return params.optBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return params.optInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return params.optString(key, defaultValue);
    }
}
