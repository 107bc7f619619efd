/*
 * Single-value enum whose key is "prod".
 */
package com.netflix.mediaclient.service.configuration;

/** The server environments. */
public enum Environment {
    PROD("prod");

    private final String key;

    Environment(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
