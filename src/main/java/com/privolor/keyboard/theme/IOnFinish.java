package com.privolor.keyboard.theme;

/**
 * Told when an action on a theme has finished.
 */
public interface IOnFinish {
}
