package com.privolor.keyboard.inputmethodcommon;

/**
 * Marker interface shared by the input method settings classes.
 */
public interface InputMethodSettingsInterface {
}
