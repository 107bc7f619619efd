// Stand-in for Play services' reCAPTCHA action (Play services cannot run here): the action's name.
package com.google.android.gms.recaptcha;

public class RecaptchaAction {
    final String action;

    public RecaptchaAction(String customAction) {
        this.action = customAction;
    }
}
