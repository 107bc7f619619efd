/*
 * Pairs each result constant with a fixed integer; getValue exposes it and isError classifies by
 * its sign.
 */
package com.netflix.mediaclient;

/**
 * Result codes of the SDK's operations, each with its number. A negative number is an error.
 * The server names a failure by the constant's name.
 */
public enum StatusCode {
    /**
     * Only OK is zero, so only OK makes isError false and StatusImpl.isSucceeded true.
     */
    OK(0),
    INIT_NOT_FINISHED(-1),
    INIT_TIMEOUT(-2),
    INTERNAL_ERROR(-3),
    AGENT_NOT_READY(-4),
    AGENT_INIT_FAILED(-5),
    NETWORK_ERROR(-10),
    SERVER_ERROR(-11),
    SIGNIN_INVALID_CREDENTIALS(-12),
    USER_NOT_AUTHORIZED(-13),
    PROFILE_NOT_FOUND(-14),
    PROFILE_PIN_INVALID(-15),
    INVALID_REQUEST(-16),
    SIGNIN_RECAPTCHA_INVALID(-17),
    SIGNIN_NO_SSO_TOKEN(-20),
    CONSUME_SSO_TOKEN_FAILURE(-21),
    CONSUME_SSO_TOKEN_INVALID(-22),
    NGP_ACTIVITY_FINISHED(-30),
    NGP_GPS_OLD_VERSION(-31),
    NGP_GPS_NOT_INSTALLED(-32),
    NGP_GPS_UPDATING(-33),
    NGP_GPS_INELIGIBLE_OTHER(-34),
    NGP_GPS_EXECUTE_ERROR(-35),
    NGP_GPS_INIT_ERROR(-36),
    NGP_PLATFORM_NOT_CREATED(-37),
    NGP_NO_SITE_KEY(-38),
    NGP_GPS_TIME_OUT(-39);

    /**
     * Fixed per constant, and it is the number DebugEventLogger reports as statusCode.
     */
    private final int code;

    StatusCode(int code) {
        this.code = code;
    }

    public int getValue() {
        return code;
    }

    /** True for an error code. */
    public boolean isError() {
        // For example, NETWORK_ERROR (-10) gives true and OK (0) gives false; no constant here is
        // positive.
        return code < 0;
    }
}
