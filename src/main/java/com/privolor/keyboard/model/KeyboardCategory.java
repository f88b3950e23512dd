/*
 * A titled group of theme entries with an image for display.
 */
package com.privolor.keyboard.model;

import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

public class KeyboardCategory {
    public String title;
    public List<AppAttrib> items;
    public String image;
}
