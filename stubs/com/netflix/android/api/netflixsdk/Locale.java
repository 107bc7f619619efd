// Stand-in for the games SDK's public API: the game's text locale.
package com.netflix.android.api.netflixsdk;

public final class Locale {
    public String language;
    public String country;
    public String variant;

    public Locale(String language, String country, String variant) {
        this.language = language;
        this.country = country;
        this.variant = variant;
    }
}
