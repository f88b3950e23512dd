/*
 * Holds one built keyboard: its keys in a fixed array, the measures shared by the views and the
 * layout builder, and lookups by key code or by key. All fields are final and the keys are copied
 * out of the given list once, so the key set never changes after construction.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;

import java.util.Arrays;
import java.util.List;

/**
 * A keyboard: its keys laid out in rows, with the sizes the views measure it by.
 */
public class Keyboard {
    public final KeyboardId mId;
    public final int mOccupiedWidth;
    public final int mOccupiedHeight;
    public final int mTopPadding;
    public final int mVerticalGap;
    public final int mMostCommonKeyHeight;
    public final KeyVisualAttributes mKeyVisualAttributes;
    public final KeyboardIconsSet mIconsSet;
    private final Key[] mKeys;

    public Keyboard(final KeyboardId id, final List<Key> keys, final int occupiedWidth, final int occupiedHeight,
            final int topPadding, final int verticalGap, final int mostCommonKeyHeight,
            final KeyVisualAttributes visualAttributes, final KeyboardIconsSet iconsSet) {
        mId = id;
        // Copying into an array detaches the keys from the caller's list, so later changes to that
        // list are not seen here.
        mKeys = keys.toArray(new Key[0]);
        mOccupiedWidth = occupiedWidth;
        mOccupiedHeight = occupiedHeight;
        mTopPadding = topPadding;
        mVerticalGap = verticalGap;
        mMostCommonKeyHeight = mostCommonKeyHeight;
        mKeyVisualAttributes = visualAttributes;
        mIconsSet = iconsSet;
    }

    public Key[] getKeys() {
        // The internal array itself, not a copy, with the keys in build order.
        return mKeys;
    }

    /** The first key with this code, or null. */
    public Key getKey(final int code) {
        // Linear scan; with duplicate codes, the earliest key in the array wins.
        for (final Key key : mKeys) {
            if (key.getCode() == code) {
                return key;
            }
        }
        return null;
    }

    public boolean hasKey(final Key key) {
        // One pass over the keys, matching by Key.equals.
        return Arrays.asList(mKeys).contains(key);
    }

    @Override
    public String toString() {
        return mId.toString();
    }
}
