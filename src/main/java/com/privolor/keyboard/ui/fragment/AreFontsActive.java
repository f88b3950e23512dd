/*
 * Declares one boolean check, isActive; implementers decide when it holds.
 */
package com.privolor.keyboard.ui.fragment;

public interface AreFontsActive {
	boolean isActive();
}
