// Stand-in for the store that the apps of the same games SDK share on a device (a cross-app
// service that cannot run here): the same keys and JSON values, kept in this app's preferences.
package standin.store;

import android.content.Context;

public final class SharedDeviceStore {
    private static final String FILE = "ngp_shared_store";

    private SharedDeviceStore() {
    }

    public static String read(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }

    public static void write(Context context, String key, String json) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, json).commit();
    }
}
