/*
 * Pairs the app context with one profile's credentials as a web UserCredentialRegistry; both are
 * fixed at construction.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;

import com.netflix.mediaclient.service.webclient.UserCredentialRegistry;

/** The web credentials of one profile, from the cookie store. */
public class UserCredentialRegistryImpl implements UserCredentialRegistry {
    private final Context context;
    private final com.netflix.nfgsdk.internal.graphql.data.d.ProfileCredentials credentials;

    public UserCredentialRegistryImpl(Context context, com.netflix.nfgsdk.internal.graphql.data.d.ProfileCredentials credentials) {
        this.context = context;
        this.credentials = credentials;
    }
}
