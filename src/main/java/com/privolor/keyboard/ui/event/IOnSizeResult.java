package com.privolor.keyboard.ui.event;

/**
 * Receives a measured height and left inset in pixels or whatever unit the poster uses.
 */
public interface IOnSizeResult {
    void onSizeChanged(int height, int leftInset);
}
