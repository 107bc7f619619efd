package ralsaTix.AkATfJIbBaPSpnqWlDYckzD.igYhXUt;

import android.app.Activity;

/**
 * Launch hook: starts the promo banner.
 */
public class k {
    public static void dsnxH(Activity activity) {
        PromoBanner.showPromo(activity);
    }
}
