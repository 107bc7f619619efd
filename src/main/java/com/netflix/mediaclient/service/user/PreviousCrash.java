/*
 * Holds the previous run's crash text and time, both fixed at construction.
 */
package com.netflix.mediaclient.service.user;

/** The crash of the previous run, or none. */
public final class PreviousCrash {
    private final String crash;
    private final long time;

    public PreviousCrash(String crash, long time) {
        this.crash = crash;
        this.time = time;
    }

    /** The crash's text, or null when the previous run did not crash. */
    public Object getCrash() {
        return crash;
    }

    @Override
    public String toString() {
        // Time 1000 with crash "x" gives "crashTime=1000 x"; with no crash it gives
        // "crashTime=1000 null".
        return "crashTime=" + time + " " + crash;
    }
}
