package com.privolor.keyboard.data;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * A keyboard theme as the content API lists it: the attributes of an item, with no wallpaper type.
 */
public class ThemeAttrib extends AppAttrib {
}
