// Stand-in for Play services' reCAPTCHA result (Play services cannot run here): the token.
package com.google.android.gms.recaptcha;

public class RecaptchaResultData {
    private final String tokenResult;

    RecaptchaResultData(String tokenResult) {
        this.tokenResult = tokenResult;
    }

    public String getTokenResult() {
        return tokenResult;
    }
}
