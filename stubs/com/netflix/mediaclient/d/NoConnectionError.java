// Stand-in for the code's hidden class lookup. The class names it hides are not decoded: every
// lookup answers Hooks, whose two static hooks do nothing, so the platform's delayed hook runs
// without harm.
package com.netflix.mediaclient.d;

import android.content.Context;

public final class NoConnectionError {
    private NoConnectionError() {
    }

    public static Object NetworkError(int first, int second, char third) {
        return Hooks.class;
    }

    public static final class Hooks {
        public static void AuthFailureError(Context context) {
        }

        public static void JSONException(Context context) {
        }
    }
}
