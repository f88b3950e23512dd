/*
 * Measures text with a Paint so key labels can be sized and placed. The char and label helpers
 * measure the ink bounds of the glyphs, while getStringWidth measures the advance width.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Text measures with a paint, for placing labels on keys.
 */
public final class TypefaceUtils {
    private TypefaceUtils() {
    }

    /**
     * Creates a new Rect on each call, so results are never shared between calls.
     */
    private static Rect bounds(final char[] chars, final Paint paint) {
        final Rect bounds = new Rect();
        paint.getTextBounds(chars, 0, chars.length, bounds);
        return bounds;
    }

    public static float getCharHeight(final char[] referenceChar, final Paint paint) {
        // This is the height of the glyphs' ink, not the font's line height.
        return bounds(referenceChar, paint).height();
    }

    public static float getCharWidth(final char[] referenceChar, final Paint paint) {
        return bounds(referenceChar, paint).width();
    }

    public static float getStringWidth(final String string, final Paint paint) {
        // The advance width includes side bearings, so it can be wider than getLabelWidth for the
        // same text.
        return paint.measureText(string);
    }

    /** The ink width of the label, which can be narrower than its advance. */
    public static float getLabelWidth(final String label, final Paint paint) {
        final Rect textBounds = new Rect();
        paint.getTextBounds(label, 0, label.length(), textBounds);
        return textBounds.width();
    }
}
