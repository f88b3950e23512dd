/*
 * Three public pixel values with no logic; each stays 0 until code assigns it.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

/**
 * The visible size and offset of the last key preview; the more-keys panel is placed by them.
 */
public class KeyPreviewDrawParams {
    public int mPreviewVisibleWidth;
    public int mPreviewVisibleHeight;
    public int mPreviewVisibleOffset;
}
