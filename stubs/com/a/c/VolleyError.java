// Stand-in for the state that the code's hidden-string decoder shares: its lock and its loop index.
package com.a.c;

public final class VolleyError {
    public static final Object NetworkError = new Object();
    public static int JSONException;

    private VolleyError() {
    }
}
