/*
 * Plain values with no logic: the gaps default to 0 and the attributes to null until assigned.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

/**
 * The sizes a keyboard is built with: the gaps between keys and the keys' visual attributes.
 */
public class KeyboardParams {
    public int mHorizontalGap;
    public int mVerticalGap;
    public KeyVisualAttributes mKeyVisualAttributes;
}
