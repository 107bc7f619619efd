/*
 * Logs each tracked call by name at info level under "nf_userAgent", together with the package
 * name of the app it runs in, for example "logout called by" followed by that name.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;

/** Tracks the client's user-agent calls (logouts and the like) in the log. */
public class ClientLogTracker {
    private final Context context;

    public ClientLogTracker(Context context, com.netflix.mediaclient.service.ServiceManager serviceManager) {
        this.context = context;
    }

    /** Records a call by its name. */
    public void track(String call) {
        com.netflix.mediaclient.b.SdkLog.i("nf_userAgent", "%s called by %s", call, context.getPackageName());
    }
}
