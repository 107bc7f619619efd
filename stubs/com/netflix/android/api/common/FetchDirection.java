// Stand-in for the games SDK's public API (not served anywhere): which way getMoreEntries pages from a cursor.
package com.netflix.android.api.common;

public enum FetchDirection {
    NEXT,
    PREVIOUS
}
