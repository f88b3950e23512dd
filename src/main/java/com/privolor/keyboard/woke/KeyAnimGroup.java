package com.privolor.keyboard.woke;

/**
 * A group of key animations of the woke engine, read from the theme's woke_config JSON and
 * handed to the native renderer as it is.
 */
public class KeyAnimGroup {
}
