// Stand-in for the games SDK's public API (not served anywhere): one stat the game submits, a name and a value.
package com.netflix.android.api.stats;

public final class StatItem {
    public final String name;
    public final long value;

    public StatItem(String name, long value) {
        this.name = name;
        this.value = value;
    }
}
