/*
 * Stores a 2-D point in a two-element int array, x at index 0 and y at index 1, so callers can
 * reuse one array instead of allocating point objects.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

/**
 * A point held as an int[2] of x and y.
 */
public final class CoordinateUtils {
    private CoordinateUtils() {
    }

    /**
     * Both coordinates start at 0.
     */
    public static int[] newInstance() {
        return new int[2];
    }

    public static int x(final int[] coords) {
        return coords[0];
    }

    public static int y(final int[] coords) {
        return coords[1];
    }

    public static void set(final int[] coords, final int x, final int y) {
        coords[0] = x;
        coords[1] = y;
    }

    /**
     * Copies the two values, not the array, so the two points stay independent.
     */
    public static void copy(final int[] destination, final int[] source) {
        destination[0] = source[0];
        destination[1] = source[1];
    }
}
