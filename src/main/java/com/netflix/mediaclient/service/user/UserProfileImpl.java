/*
 * Wraps the server's JSON for one profile and reads every field from it on demand. The gamer token
 * is written into the same object, so toJson later hands back the object with the token in it.
 */
package com.netflix.mediaclient.service.user;

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;

import org.json.JSONException;
import org.json.JSONObject;

/** A profile as the server describes it, with the gamer access token it was given. */
public class UserProfileImpl implements UserProfile {
    private final JSONObject json;

    public UserProfileImpl(JSONObject json) {
        this.json = json;
    }

    @Override
    public String getPrimaryLanguage() {
        // optString with a null fallback returns null when the key is absent.
        return json.optString("language", null);
    }

    @Override
    public String getProfileGuid() {
        return json.optString("guid", null);
    }

    @Override
    public String getProfileName() {
        return json.optString("name", null);
    }

    @Override
    public boolean isPinProtected() {
        // Derived from the digest, so a profile whose JSON has no pinDigest is never
        // PIN-protected, and OfflineSelectProfileFlow accepts any PIN for it.
        return getPinDigest() != null;
    }

    /** The digest the server gives for a profile with a PIN, or null. */
    String getPinDigest() {
        return json.optString("pinDigest", null);
    }

    public synchronized String getGamerAccessToken() {
        return json.optString("gamerToken", null);
    }

    @Override
    public synchronized void setGamerAccessToken(String token) {
        try {
            json.put("gamerToken", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns the wrapped object itself, so changes made to it show up in this profile.
     */
    synchronized JSONObject toJson() {
        return json;
    }
}
