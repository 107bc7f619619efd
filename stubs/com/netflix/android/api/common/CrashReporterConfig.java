// Stand-in for the games SDK's public API: what the game's crash reporter is set up with.
package com.netflix.android.api.common;

public final class CrashReporterConfig {
    private final String projectId;
    private final String appVersion;

    public CrashReporterConfig(String projectId, String appVersion) {
        this.projectId = projectId;
        this.appVersion = appVersion;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
