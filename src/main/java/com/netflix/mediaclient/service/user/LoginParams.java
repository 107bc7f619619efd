package com.netflix.mediaclient.service.user;

/** What a password sign-in is made with. */
public class LoginParams {
    public final String email;
    public final String password;

    public LoginParams(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
