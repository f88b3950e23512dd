package com.privolor.data;

/**
 * Marks the parts of a theme that can be written to and read back from a theme folder by file
 * name (the theme, its resource dictionary and each resource).
 */
public interface CustomResFileName {
}
