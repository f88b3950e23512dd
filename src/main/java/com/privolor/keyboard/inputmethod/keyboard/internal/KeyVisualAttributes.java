/*
 * Carries size ratios and typefaces that KeyDrawParams.updateParams applies to a key height; a
 * ratio of 0 means unset. newInstance reads the three ratios from a styled attribute array, and an
 * array with fewer than three entries yields all zeros. The typefaces are only set by direct
 * assignment.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.content.res.TypedArray;
import android.graphics.Typeface;

import com.privolor.keyboard.theme.supercolor.R;

/**
 * Text sizes (as fractions of the key height) and the typeface that a view or keyboard gives its
 * keys. A value of 0 leaves the value already in the draw parameters.
 */
public class KeyVisualAttributes {
    public Typeface typeface;
    public Typeface mTypeface;
    public float mLetterRatio;
    public float mLabelRatio;
    public float mHintLabelRatio;

    public KeyVisualAttributes() {
    }

    public KeyVisualAttributes(final float letterRatio, final float labelRatio, final float hintLabelRatio) {
        mLetterRatio = letterRatio;
        mLabelRatio = labelRatio;
        mHintLabelRatio = hintLabelRatio;
    }

    /** Reads keyLetterSize, keyLabelSize and keyHintLabelSize (fractions of the key height). */
    public static KeyVisualAttributes newInstance(final TypedArray keyAttr) {
        final KeyVisualAttributes attrs = new KeyVisualAttributes();
        if (keyAttr != null && keyAttr.length() >= 3) {
            // getFraction with base and pbase of 1 returns the fraction itself, so 40% gives 0.4;
            // a missing attribute gives the default 0.
            attrs.mLetterRatio = keyAttr.getFraction(R.styleable.Keyboard_Key_keyLetterSize, 1, 1, 0f);
            attrs.mLabelRatio = keyAttr.getFraction(R.styleable.Keyboard_Key_keyLabelSize, 1, 1, 0f);
            attrs.mHintLabelRatio = keyAttr.getFraction(R.styleable.Keyboard_Key_keyHintLabelSize, 1, 1, 0f);
        }
        return attrs;
    }
}
