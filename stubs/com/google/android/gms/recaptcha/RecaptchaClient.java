// Stand-in for Play services' reCAPTCHA client (Play services cannot run here). `init` opens a
// handle for a site key, `execute` makes a fresh token for one action on an open handle (site key,
// app, action and a random nonce, Base64-encoded), `close` closes the handle. Answers arrive as
// tasks on the main thread; Recaptcha's settings can make the service refuse or answer late.
package com.google.android.gms.recaptcha;

import android.util.Base64;

import com.google.android.gms.tasks.Task;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RecaptchaClient {
    private static final Set<RecaptchaHandle> OPEN = ConcurrentHashMap.newKeySet();

    private final String packageName;

    RecaptchaClient(String packageName) {
        this.packageName = packageName;
    }

    public Task<RecaptchaHandle> init(String siteKey) {
        Exception refused = Recaptcha.initFailure;
        return Task.run(Recaptcha.latencyMs, () -> {
            if (refused != null) {
                throw refused;
            }
            if (siteKey == null || siteKey.isEmpty()) {
                throw new IllegalArgumentException("no site key");
            }
            RecaptchaHandle handle = new RecaptchaHandle(siteKey, packageName);
            OPEN.add(handle);
            return handle;
        });
    }

    public Task<RecaptchaResultData> execute(RecaptchaHandle handle, RecaptchaAction action) {
        return Task.run(Recaptcha.latencyMs, () -> {
            if (!OPEN.contains(handle) || !handle.packageName.equals(packageName)) {
                throw new IllegalStateException("handle not open");
            }
            // The token is built locally from known parts, unlike reCAPTCHA, whose tokens come
            // from Google's service and cannot be read by the app.
            String token = handle.siteKey + ":" + packageName + ":" + action.action + ":" + UUID.randomUUID();
            return new RecaptchaResultData(Base64.encodeToString(token.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        });
    }

    public Task<Boolean> close(RecaptchaHandle handle) {
        return Task.run(0, () -> OPEN.remove(handle));
    }
}
