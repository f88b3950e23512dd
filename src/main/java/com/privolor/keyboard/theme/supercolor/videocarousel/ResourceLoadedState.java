/*
 * Two outcomes only; nothing in this enum reacts to them itself.
 */
package com.privolor.keyboard.theme.supercolor.videocarousel;

/**
 * How a carousel item's preview resource ended: shown, or failed to load.
 */
public enum ResourceLoadedState {
    Loaded,
    Error
}
