// Stand-in for an outside sign-in SDK that cannot be had here: attaching does nothing.
package com.wh.authsdk;

import android.content.Context;

public class AuthApplication {
    public static void attach(Context context) {
    }
}
