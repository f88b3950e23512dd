/*
 * Works out two flags once in the constructor and keeps them final.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.text.InputType;
import android.view.inputmethod.EditorInfo;

/**
 * What the editor's EditorInfo says about the text it takes.
 */
public final class InputAttributes {
    public final boolean mIsPasswordField;
    public final boolean mIsFullscreenMode;

    public InputAttributes(final EditorInfo editorInfo, final boolean isFullscreenMode) {
        // Only the variation bits are compared, so the check ignores the input class; a null
        // EditorInfo counts as not a password field.
        final int variation = editorInfo == null ? 0 : editorInfo.inputType & InputType.TYPE_MASK_VARIATION;
        mIsPasswordField = variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        mIsFullscreenMode = isFullscreenMode;
    }
}
