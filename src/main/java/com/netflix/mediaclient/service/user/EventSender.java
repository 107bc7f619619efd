/*
 * Holds the credentials, profiles, current profile and activated flag in memory under the object's
 * lock, and mirrors them as one JSON string in the "nf_user" preferences file. Each change calls
 * save, which rewrites the whole string; load restores it, and clear only empties memory. The user
 * state is derived, not stored: no credentials, credentials without a current profile, or both.
 * Sign-out removes the kept state but leaves the last user id.
 */
package com.netflix.mediaclient.service.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.netflix.mediaclient.servicemgr.interface_.user.UserProfile;
import com.netflix.nfgsdk.internal.PlatformClientContext;
import com.netflix.nfgsdk.internal.storage.NgpStoreApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The user's state: who is signed in and with which credentials, the profiles, the current profile
 * and whether it is activated (selected with the server). It is kept in the preferences, so it
 * outlives a restart; {@link #load()} loads it.
 */
public class EventSender {
    private static final String STATE = "state";
    private static final String LAST_USER = "lastUserId";
    private final Context context;
    private final com.netflix.mediaclient.service.ServiceManager serviceManager;
    private UserCredentials credentials;
    /**
     * Null until a sign-in or load; getProfiles then returns null, not an empty list.
     */
    private List<UserProfileImpl> profiles;
    private UserProfileImpl current;
    private boolean activated;

    public EventSender(PlatformClientContext context, Handler handler, com.netflix.mediaclient.service.ServiceManager serviceManager) {
        this.context = context.getContext();
        this.serviceManager = serviceManager;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("nf_user", Context.MODE_PRIVATE);
    }

    /** Loads the kept state. */
    public synchronized void load() {
        String kept = prefs().getString(STATE, null);
        try {
            // With no kept state, memory is left as it is.
            if (kept != null) {
                JSONObject state = new JSONObject(kept);
                credentials = new UserCredentials(state.getString("userId"), state.getString("authToken"));
                profiles = parse(state.getJSONArray("profiles"));
                // A current guid that is not in the list leaves no current profile.
                current = profile(state.optString("current"));
                activated = state.optBoolean("activated");
            }
        } catch (JSONException e) {
            com.netflix.mediaclient.b.SdkLog.e("nf_userAgent", e, "kept user state unreadable");
        }
    }

    /** Stops: forgets the state held in memory ({@link #load()} loads it again). */
    public synchronized void clear() {
        credentials = null;
        profiles = null;
        current = null;
        activated = false;
    }

    public synchronized Collection<UserProfile> getProfiles() {
        // A read-only copy, so callers can neither change the list nor see later changes.
        return profiles == null ? null : Collections.unmodifiableList(new ArrayList<UserProfile>(profiles));
    }

    public synchronized UserProfile getCurrentProfile() {
        return current;
    }

    /** What a sign-in answers with: the current profile. */
    public UserProfile getSignedInProfile() {
        return getCurrentProfile();
    }

    public synchronized UserCredentials getCredentials() {
        return credentials;
    }

    public synchronized UserAgent.UserState getUserState() {
        // Example: credentials set and no current profile give SignedIn; both set give
        // ProfileSelected.
        return credentials == null ? UserAgent.UserState.NotSignedIn
                : current == null ? UserAgent.UserState.SignedIn : UserAgent.UserState.ProfileSelected;
    }

    public synchronized boolean isCurrentProfileActivated() {
        return current != null && activated;
    }

    /** The user signed in last, kept after sign-out. */
    public String lastUserId() {
        return prefs().getString(LAST_USER, null);
    }

    /** A sign-in answer: the user, the credentials and the profiles; no profile is current yet. */
    public synchronized void signedIn(JSONObject answer) throws JSONException {
        credentials = new UserCredentials(answer.getString("userId"), answer.getString("authToken"));
        profiles = parse(answer.getJSONArray("profiles"));
        current = null;
        activated = false;
        // Kept under its own key, so it survives signOut's removal of the state.
        prefs().edit().putString(LAST_USER, credentials.getUserId()).commit();
        save();
    }

    /** A new profile list; the current profile stays current while it is in the list. */
    public synchronized void setProfiles(JSONArray list) throws JSONException {
        profiles = parse(list);
        if (current != null) {
            // Example: if the current profile "p1" is in the new list, the new p1 becomes current
            // and gets the old gamer token. If p1 is gone, current becomes null and activated
            // becomes false.
            UserProfileImpl same = profile(current.getProfileGuid());
            if (same != null) {
                same.setGamerAccessToken(current.getGamerAccessToken());
            } else {
                activated = false;
            }
            current = same;
        }
        save();
    }

    synchronized UserProfileImpl profile(String guid) {
        // Linear scan by guid; a null list or no match gives null.
        for (int i = 0; profiles != null && i < profiles.size(); i++) {
            if (profiles.get(i).getProfileGuid().equals(guid)) {
                return profiles.get(i);
            }
        }
        return null;
    }

    synchronized void select(UserProfileImpl profile, boolean activated) {
        // A listed profile with the same guid is replaced by the given object, so the list and
        // current hold the same instance. An unlisted profile becomes current without joining the
        // list.
        UserProfileImpl listed = profile(profile.getProfileGuid());
        if (listed != null) {
            profiles.set(profiles.indexOf(listed), profile);
        }
        current = profile;
        this.activated = activated;
        save();
    }

    /** Keeps an updated profile. */
    public synchronized void updateProfile(UserProfile profile) {
        // Saves only when the profile is the current one; changes to other profiles are not
        // written.
        if (current != null && current.getProfileGuid().equals(profile.getProfileGuid())) {
            save();
        }
    }

    /**
     * Sign-out: drops the user's state. A sign-out the user asked for is also written to the shared
     * store, so that the other apps of the SDK on the device sign out too.
     */
    public synchronized void signOut(UserAgent.LogoutReason reason) {
        clear();
        prefs().edit().remove(STATE).commit();
        // Other reasons only clear this app's own state.
        if (reason == UserAgent.LogoutReason.UserInitiated) {
            serviceManager.getNgpStore().writeLogoutStore(
                    new NgpStoreApi.LogoutStoreBlob(context.getPackageName(), System.currentTimeMillis()));
        }
    }

    private void save() {
        try {
            JSONArray list = new JSONArray();
            // Requires credentials and a profile list to be present.
            for (UserProfileImpl profile : profiles) {
                list.put(profile.toJson());
            }
            JSONObject state = new JSONObject().put("userId", credentials.getUserId())
                    .put("authToken", credentials.authToken()).put("profiles", list)
                    .put("current", current == null ? null : current.getProfileGuid()).put("activated", activated);
            prefs().edit().putString(STATE, state.toString()).commit();
        } catch (JSONException e) {
            // Rethrown unchecked, so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    private static List<UserProfileImpl> parse(JSONArray list) throws JSONException {
        List<UserProfileImpl> parsed = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // Each element must be a JSON object; anything else throws JSONException.
            parsed.add(new UserProfileImpl(list.getJSONObject(i)));
        }
        return parsed;
    }
}
