/*
 * A private constructor makes the class static-only, and check is a second name for isTrue that
 * behaves the same.
 */
package com.privolor.keyboard.theme.utils;

/**
 * Stops with an IllegalStateException when a condition the code rests on does not hold.
 */
public final class Assert {
    private Assert() {
    }

    public static void isTrue(final boolean condition, final String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static void check(final boolean condition, final String message) {
        isTrue(condition, message);
    }
}
