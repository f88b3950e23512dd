/*
 * Names one keyboard by element, subtype, editor and size. The element constants are ordered so
 * that the alphabet, the shifted alphabet and the symbols each form a range, which the two
 * predicates test with comparisons instead of listing values.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodSubtype;

/**
 * Identifies one keyboard of a layout set: the subtype, the element (alphabet, shifted alphabet,
 * symbols) and the editor it was built for.
 */
public final class KeyboardId {
    public static final int ELEMENT_ALPHABET = 0;
    public static final int ELEMENT_ALPHABET_MANUAL_SHIFTED = 1;
    public static final int ELEMENT_ALPHABET_AUTOMATIC_SHIFTED = 2;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCKED = 3;
    public static final int ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED = 4;
    public static final int ELEMENT_SYMBOLS = 5;
    public static final int ELEMENT_SYMBOLS_SHIFTED = 6;

    public final InputMethodSubtype mSubtype;
    public final int mElementId;
    public final EditorInfo mEditorInfo;
    public final int mWidth;
    public final int mHeight;

    public KeyboardId(final int elementId, final InputMethodSubtype subtype, final EditorInfo editorInfo,
            final int width, final int height) {
        mElementId = elementId;
        mSubtype = subtype;
        mEditorInfo = editorInfo;
        mWidth = width;
        mHeight = height;
    }

    public boolean isAlphabetKeyboard() {
        // Elements 0 to 4: for example 3, the shift-locked alphabet, counts as alphabet, and 5
        // does not.
        return mElementId < ELEMENT_SYMBOLS;
    }

    public boolean isAlphabetShifted() {
        // Elements 1 to 4, every alphabet state but the plain one.
        return mElementId > ELEMENT_ALPHABET && mElementId < ELEMENT_SYMBOLS;
    }

    @Override
    public String toString() {
        // The editor is left out of the text.
        return "KeyboardId[element=" + mElementId + " " + mWidth + "x" + mHeight + " subtype=" + mSubtype + "]";
    }
}
