/*
 * Holds the text sizes, hint colour, typeface and alpha for drawing keys, and derives the sizes
 * from a key height and a KeyVisualAttributes. updateParams is the only place the sizes are set:
 * each positive ratio is multiplied by the key height, and the preview size and textSize then
 * follow the letter size. The colour and alpha are only copied, never derived here. cloneAndUpdate
 * and withAttributes work on a copy and leave the receiver as it is.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * The sizes, colours and typeface keys are drawn with, worked out for one key height.
 */
public class KeyDrawParams {
    public Typeface typeface = Typeface.DEFAULT;
    public Typeface mTypeface = Typeface.DEFAULT;
    public int mLetterSize;
    public int mLabelSize;
    public int mHintLabelSize;
    public int mPreviewTextSize;
    public int mHintLabelColor = Color.GRAY;
    public float textSize;
    public int alpha = 255;

    public KeyDrawParams() {
    }

    public KeyDrawParams(final KeyDrawParams copyFrom) {
        typeface = copyFrom.typeface;
        mTypeface = copyFrom.mTypeface;
        mLetterSize = copyFrom.mLetterSize;
        mLabelSize = copyFrom.mLabelSize;
        mHintLabelSize = copyFrom.mHintLabelSize;
        mPreviewTextSize = copyFrom.mPreviewTextSize;
        mHintLabelColor = copyFrom.mHintLabelColor;
        textSize = copyFrom.textSize;
        alpha = copyFrom.alpha;
    }

    /** Applies the attributes that are set; a zero ratio or null typeface keeps the current value. */
    public void updateParams(final int keyHeight, final KeyVisualAttributes attr) {
        if (attr == null) {
            return;
        }
        // mTypeface is preferred over typeface, and both fields of this object always get the same
        // value.
        final Typeface tf = attr.mTypeface != null ? attr.mTypeface : attr.typeface;
        if (tf != null) {
            typeface = tf;
            mTypeface = tf;
        }
        mLetterSize = select(keyHeight, attr.mLetterRatio, mLetterSize);
        mLabelSize = select(keyHeight, attr.mLabelRatio, mLabelSize);
        mHintLabelSize = select(keyHeight, attr.mHintLabelRatio, mHintLabelSize);
        // Both derived values follow the letter size even when its ratio was 0 and the size stayed
        // as it was; for example, a letter size of 30 gives a preview size of 60.
        mPreviewTextSize = mLetterSize * 2;
        textSize = mLetterSize;
    }

    public void update(final int keyHeight, final KeyVisualAttributes attr) {
        updateParams(keyHeight, attr);
    }

    public KeyDrawParams cloneAndUpdate(final int keyHeight, final KeyVisualAttributes attr) {
        final KeyDrawParams params = new KeyDrawParams(this);
        params.updateParams(keyHeight, attr);
        return params;
    }

    public KeyDrawParams withAttributes(final int keyHeight, final KeyVisualAttributes attr) {
        // Returns this same object when attr is null, so a caller that changes the result may be
        // changing shared parameters.
        return attr == null ? this : cloneAndUpdate(keyHeight, attr);
    }

    private static int select(final int keyHeight, final float ratio, final int current) {
        // The cast truncates: a key height of 50 with a ratio of 0.45 gives 22. A zero or negative
        // ratio keeps the current size.
        return ratio > 0 ? (int) (keyHeight * ratio) : current;
    }
}
