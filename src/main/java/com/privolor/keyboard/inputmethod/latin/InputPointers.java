/*
 * Exposes the number of gesture points through getPointerSize.
 */
package com.privolor.keyboard.inputmethod.latin;

/**
 * The points of a gesture (batch) input, as the keyboard listener receives them.
 */
public final class InputPointers {
    private int mSize;

    public int getPointerSize() {
        return mSize;
    }
}
