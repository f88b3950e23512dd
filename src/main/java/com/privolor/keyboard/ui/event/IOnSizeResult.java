package com.privolor.keyboard.ui.event;

/**
 * Receives a view's measured width and height in pixels.
 */
public interface IOnSizeResult {
    void onSizeReady(int width, int height);
}
