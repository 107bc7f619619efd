/*
 * Maps each debug event kind to the string that DebugEventLogger writes as its type field.
 */
package com.netflix.mediaclient.service;

/** The types of the debug events. */
public enum DebugEventType {
    Logout("logout"),
    SdkInit("sdkInit");

    private final String type;

    DebugEventType(String type) {
        this.type = type;
    }

    /** The event's "type" value. */
    public String getType() {
        return type;
    }
}
