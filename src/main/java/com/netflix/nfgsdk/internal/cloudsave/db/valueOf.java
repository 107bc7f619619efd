package com.netflix.nfgsdk.internal.cloudsave.db;

/**
 * Where a slot record lives: LOCAL is a write of this device still waiting for the server's
 * answer, REMOTE is the slot as this device last got it from the server. Stored by ordinal.
 */
public enum valueOf {
    LOCAL,
    REMOTE
}
