/*
 * The three reasons a caller can give for opening the profile gate.
 */
package com.netflix.mediaclient.ui.api;

/** Why the profile gate is shown. */
public enum ProfileGateReason {
    ssoTokenSignIn,
    passwordSignIn,
    appStart
}
