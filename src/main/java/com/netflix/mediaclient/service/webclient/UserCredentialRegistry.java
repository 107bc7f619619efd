package com.netflix.mediaclient.service.webclient;

/** The web credentials of a user or profile. */
public interface UserCredentialRegistry {
}
