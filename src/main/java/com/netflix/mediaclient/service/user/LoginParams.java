/*
 * Holds the three values a password sign-in sends; PasswordSignInFlow puts them into the
 * "passwordSignIn" request body unchanged, and all three are fixed at construction.
 */
package com.netflix.mediaclient.service.user;

/** What a password sign-in is made with. */
public class LoginParams {
    public final String email;
    public final String password;
    /** The reCAPTCHA token made for this sign-in, or null. */
    public final String recaptchaToken;

    public LoginParams(String email, String password, String recaptchaToken) {
        this.email = email;
        this.password = password;
        this.recaptchaToken = recaptchaToken;
    }
}
