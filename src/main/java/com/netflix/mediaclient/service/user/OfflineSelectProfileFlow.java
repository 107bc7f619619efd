/*
 * Selects a profile from the list already held in the EventSender, with no request. On the handler
 * it looks the profile up, compares the PIN digest, and hands a match to the shared selected step
 * with activated false. Every outcome, success or failure, reaches the callback through
 * UserAgentCallbacks on the same handler.
 */
package com.netflix.mediaclient.service.user;

import android.os.Handler;

import com.netflix.mediaclient.StatusCode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Selects a profile offline, from the kept profile list: the PIN is checked against the digest the
 * server gave with the list (SHA-256 of "guid:pin", in hex). The profile is not activated.
 */
public class OfflineSelectProfileFlow extends SelectProfileFlow {
    public OfflineSelectProfileFlow(Handler handler, UserAgentImpl userAgent, com.netflix.mediaclient.service.msl.MslAgent mslAgent,
                        com.netflix.mediaclient.service.e.LoggingAgent loggingAgent) {
        super(handler, userAgent, mslAgent, loggingAgent);
    }

    @Override
    void select(String pin, String profileId, UserAgentCallback callback) {
        // The lookup is posted, so select returns before any result is known.
        handler.post(() -> {
            UserProfileImpl profile = state().profile(profileId);
            if (profile == null) {
                fail(StatusCode.PROFILE_NOT_FOUND, callback);
            } else if (profile.getPinDigest() != null && !profile.getPinDigest().equals(digest(profileId + ":" + pin))) {
                fail(StatusCode.PROFILE_PIN_INVALID, callback);
            } else {
                selected(profile, false, callback);
            }
        });
    }

    private void fail(StatusCode code, UserAgentCallback callback) {
        UserAgentCallbacks.answer(handler, new com.netflix.mediaclient.android.app.StatusImpl(code), null, callback);
    }

    /**
     * Each of the 32 digest bytes becomes two lowercase hex digits, 64 characters in all; a byte
     * of -1 formats as "ff", since %x on a byte adds 256 to a negative value.
     */
    private static String digest(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this rethrow is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
