// Stand-in for Play services' availability codes (Play services cannot run here): the codes the
// availability stand-in answers.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_UPDATING = 18;
}
