package com.netflix.mediaclient.service;

/** The types of the debug events. */
public enum Request$ResourceLocationType {
    Logout("logout"),
    SdkInit("sdkInit");

    private final String type;

    Request$ResourceLocationType(String type) {
        this.type = type;
    }

    /** The event's "type" value. */
    public String AuthFailureError() {
        return type;
    }
}
