package com.netflix.mediaclient.service.configuration;

/** The server environments. */
public enum valueOf {
    PROD("prod");

    private final String key;

    valueOf(String key) {
        this.key = key;
    }

    public String NetworkError() {
        return key;
    }
}
