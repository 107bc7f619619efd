package com.netflix.mediaclient.util;

/** String checks. */
public final class logEx {
    private logEx() {
    }

    /** Not null and not empty. */
    public static boolean AuthFailureError(String s) {
        return s != null && !s.isEmpty();
    }

    /** Null or empty. */
    public static boolean NetworkError(String s) {
        return s == null || s.isEmpty();
    }

    /** Equal, or both null. */
    public static boolean values(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
