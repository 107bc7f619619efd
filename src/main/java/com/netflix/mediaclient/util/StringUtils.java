/*
 * Null-tolerant string tests: isEmpty and isNotEmpty are exact opposites, and safeEquals compares
 * by content, treating two nulls as equal and a single null as unequal.
 */
package com.netflix.mediaclient.util;

/** String checks. */
public final class StringUtils {
    private StringUtils() {
    }

    /** Not null and not empty. */
    public static boolean isNotEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    /** Null or empty. */
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** Equal, or both null. */
    public static boolean safeEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
