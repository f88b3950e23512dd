/*
 * Holds the fixed code, text and bounds of one key, plus two mutable flags: pressed and enabled.
 * The main constructor takes the keyboard params' gaps off the given size, so the bounds cover
 * only the drawn key, and squaredDistanceToEdge measures against those bounds. Label flags are
 * bits tested by the is and has methods. Drawing passes in draw parameters and an icon set for the
 * key to choose sizes, typeface and icons from, so one key works with different themes.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardParams;

/**
 * One key of a {@link Keyboard}: its code, label and bounds in keyboard coordinates, and its
 * pressed and enabled state.
 */
public class Key {
    /**
     * Negative codes are function keys that produce no character, and noKeyPreview shows no
     * preview for them; enter and space use their character codes.
     */
    public static final int CODE_SHIFT = -1;
    public static final int CODE_CAPSLOCK = -2;
    public static final int CODE_SWITCH_ALPHA_SYMBOL = -3;
    public static final int CODE_OUTPUT_TEXT = -4;
    public static final int CODE_DELETE = -5;
    public static final int CODE_EMOJI = -11;
    public static final int CODE_SHIFT_ENTER = -12;
    public static final int CODE_ENTER = 10;
    public static final int CODE_SPACE = 32;

    /** Label flags: where the label sits on the key and what is drawn beside it. */
    public static final int LABEL_FLAGS_ALIGN_LEFT = 0x01;
    /**
     * Each flag is its own bit, so flags combine, for example 0x01 | 0x1000 aligns left with an
     * icon on the left.
     */
    public static final int LABEL_FLAGS_ALIGN_RIGHT = 0x02;
    public static final int LABEL_FLAGS_ALIGN_LEFT_OF_CENTER = 0x08;
    public static final int LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT = 0x400;
    public static final int LABEL_FLAGS_WITH_ICON_LEFT = 0x1000;
    public static final int LABEL_FLAGS_WITH_ICON_RIGHT = 0x2000;

    /**
     * Every key returns these same two arrays, so changing one would change the state of all keys.
     */
    private static final int[] STATE_NORMAL = {};
    private static final int[] STATE_PRESSED = {android.R.attr.state_pressed};

    private final int mCode;
    private final String mLabel;
    private final String mHintLabel;
    private final String mOutputText;
    private final int mIconId;
    private final int mLabelFlags;
    private final int mBackgroundType;
    /** Position and size of the drawn key; the gaps around it are left out. */
    private final int mX;
    private final int mY;
    private final int mWidth;
    private final int mHeight;
    /**
     * Unlike the bounds, these can be changed within the package; both are copied by the copy
     * constructor.
     */
    KeyVisualAttributes mVisualAttributes;
    /**
     * Null means no more keys, which also turns off long press and the popup hint.
     */
    MoreKeySpec[] mMoreKeys;
    private boolean mPressed;
    private boolean mEnabled = true;

    /** A more key: the code and label a long press offers. */
    public static class MoreKeySpec {
        public final int mCode;
        public final String mLabel;

        public MoreKeySpec(final int code, final String label) {
            mCode = code;
            mLabel = label;
        }
    }

    /**
     * A key at x, y of width and height including the gaps of params, which are divided equally
     * on both sides (horizontally) and left below it (vertically).
     */
    public Key(final KeyboardParams params, final String label, final String hintLabel, final int iconId,
            final int code, final String outputText, final int x, final int y, final int width,
            final int height, final int labelFlags, final int backgroundType) {
        // With x 0, width 100 and a horizontal gap of 10, mX is 5 and mWidth 90, so the key spans
        // 5 to 94. With height 60 and a vertical gap of 8, mHeight is 52, and y stays the same,
        // which leaves the gap below.
        mHeight = height - params.mVerticalGap;
        mWidth = width - params.mHorizontalGap;
        mX = x + params.mHorizontalGap / 2;
        mY = y;
        mLabel = label;
        mHintLabel = hintLabel;
        mIconId = iconId;
        mCode = code;
        mOutputText = outputText;
        mLabelFlags = labelFlags;
        mBackgroundType = backgroundType;
        // Keys built from the same params share one visual attributes object.
        mVisualAttributes = params.mKeyVisualAttributes;
    }

    /** A copy of key, in its current state. */
    public Key(final Key key) {
        mCode = key.mCode;
        mLabel = key.mLabel;
        mHintLabel = key.mHintLabel;
        mOutputText = key.mOutputText;
        mIconId = key.mIconId;
        mLabelFlags = key.mLabelFlags;
        mBackgroundType = key.mBackgroundType;
        mX = key.mX;
        mY = key.mY;
        mWidth = key.mWidth;
        mHeight = key.mHeight;
        mVisualAttributes = key.mVisualAttributes;
        mMoreKeys = key.mMoreKeys;
        // Pressed and enabled are copied as well, so a copy made during a press starts pressed.
        mPressed = key.mPressed;
        mEnabled = key.mEnabled;
    }

    public int getCode() { return mCode; }
    public String getLabel() { return mLabel; }
    public String getHintLabel() { return mHintLabel; }
    public String getOutputText() { return mOutputText; }
    public String getPreviewLabel() { return mLabel; }
    public MoreKeySpec[] getMoreKeys() { return mMoreKeys; }
    public KeyVisualAttributes getVisualAttributes() { return mVisualAttributes; }
    public int getX() { return mX; }
    public int getY() { return mY; }
    public int getWidth() { return mWidth; }
    public int getHeight() { return mHeight; }
    /** The drawn part leaves the horizontal gap on the left free. */
    public int getDrawX() { return mX; }
    public int getDrawWidth() { return mWidth; }
    public int getBackgroundType() { return mBackgroundType; }

    /**
     * A key with no code, label or icon only takes up space, and KeyDetector skips it.
     */
    public boolean isSpacer() { return mCode == 0 && mLabel == null && mIconId == 0; }
    /**
     * An emoji key types its output text and has no label.
     */
    public boolean isEmoji() { return mCode == CODE_OUTPUT_TEXT && mOutputText != null && mLabel == null; }
    public boolean isPressed() { return mPressed; }
    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(final boolean enabled) { mEnabled = enabled; }
    public void onPressed() { mPressed = true; }
    public void onReleased() { mPressed = false; }
    public int[] getCurrentDrawableState() { return mPressed ? STATE_PRESSED : STATE_NORMAL; }

    public boolean isAlignLeft() { return (mLabelFlags & LABEL_FLAGS_ALIGN_LEFT) != 0; }
    public boolean isAlignRight() { return (mLabelFlags & LABEL_FLAGS_ALIGN_RIGHT) != 0; }
    public boolean isAlignLeftOfCenter() { return (mLabelFlags & LABEL_FLAGS_ALIGN_LEFT_OF_CENTER) != 0; }
    public boolean hasLabelWithIconLeft() { return (mLabelFlags & LABEL_FLAGS_WITH_ICON_LEFT) != 0; }
    public boolean hasLabelWithIconRight() { return (mLabelFlags & LABEL_FLAGS_WITH_ICON_RIGHT) != 0; }
    public boolean hasHintLabel() { return mHintLabel != null; }
    public boolean hasShiftedLetterHint() { return (mLabelFlags & LABEL_FLAGS_HAS_SHIFTED_LETTER_HINT) != 0; }
    public boolean hasPopupHint() { return mMoreKeys != null; }
    public boolean hasNoPanelAutoMoreKey() { return false; }
    public boolean noKeyPreview() { return mCode < 0 || mCode == CODE_SPACE || mCode == CODE_ENTER; }
    public boolean isLongPressEnabled() { return mMoreKeys != null; }
    public boolean altCodeWhileTyping() { return false; }
    /** Labels longer than one character may be squeezed to fit the key. */
    public boolean needsXScale() { return mLabel != null && mLabel.length() > 1; }

    public Drawable getIcon(final KeyboardIconsSet iconSet, final int alpha) {
        // A null icon set gives null, and alpha is applied only when an icon is found.
        final Drawable icon = iconSet == null ? null : iconSet.getIconDrawable(mIconId);
        if (icon != null) {
            icon.setAlpha(alpha);
        }
        return icon;
    }

    public Drawable getPreviewIcon(final KeyboardIconsSet iconSet) {
        return iconSet == null ? null : iconSet.getIconDrawable(mIconId);
    }

    /** Letters use the letter size, longer labels the smaller label size. */
    public int selectTextSize(final KeyDrawParams params) {
        // A single-character label gets the letter size; a null or longer label gets the label
        // size.
        return mLabel != null && mLabel.length() == 1 ? params.mLetterSize : params.mLabelSize;
    }

    public int selectHintTextSize(final KeyDrawParams params) { return params.mHintLabelSize; }
    public int selectHintTextColor(final KeyDrawParams params) { return params.mHintLabelColor; }
    public int selectPreviewTextSize(final KeyDrawParams params) { return params.mPreviewTextSize; }

    public Typeface selectTypeface(final KeyDrawParams params) {
        // Without a typeface in the params, the platform default is used.
        return params.typeface != null ? params.typeface : Typeface.DEFAULT;
    }

    /** Squared distance from the point to the nearest edge of the key, 0 inside it. */
    public int squaredDistanceToEdge(final int x, final int y) {
        // For a key at (5,0) of size 90x52 (right edge 94, bottom 51), the point (100,60) gives dx
        // 6 and dy 9, so the result is 36 + 81 = 117.
        final int dx = x < mX ? mX - x : Math.max(0, x - (mX + mWidth - 1));
        final int dy = y < mY ? mY - y : Math.max(0, y - (mY + mHeight - 1));
        return dx * dx + dy * dy;
    }

    @Override
    public String toString() {
        return "Key[" + mCode + " " + mLabel + " " + mX + "," + mY + " " + mWidth + "x" + mHeight + "]";
    }
}
