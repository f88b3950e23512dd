package com.privolor.keyboard.data;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * A call-screen theme as the content API lists it (api/callscreens): the attributes of an item.
 */
public class CallScreen extends AppAttrib {
}
