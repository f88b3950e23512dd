package com.privolor.keyboard.ui;

/**
 * Marker for objects that provide a title
 */
public interface ITitleProvider {
}
