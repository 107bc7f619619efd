// Stand-in for Play services' availability check (Play services cannot run here): the services
// count as available when their package is installed on the device. A test may set `availability`
// to answer another code (null: ask the package manager).
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static Integer availability;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        if (availability != null) {
            return availability;
        }
        try {
            // Only installation is checked here, unlike Play services, which also reports outdated
            // or disabled services with other codes.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
