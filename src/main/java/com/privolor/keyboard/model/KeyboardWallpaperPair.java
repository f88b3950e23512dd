/*
 * Pairs a keyboard theme entry with its matching wallpaper entry.
 */
package com.privolor.keyboard.model;

import com.privolor.livewallpaper.data.AppAttrib;

public class KeyboardWallpaperPair {
    public AppAttrib keyboard;
    public AppAttrib wallpaper;
}
