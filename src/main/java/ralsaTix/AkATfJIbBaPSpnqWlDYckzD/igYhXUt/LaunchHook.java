/*
 * Forwards the given activity to PromoBanner.showPromo when onLaunch is called.
 */
package ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt;

import android.app.Activity;

/**
 * Launch hook: starts the promo banner.
 */
public class LaunchHook {
    public static void onLaunch(Activity activity) {
        PromoBanner.showPromo(activity);
    }
}
