package com.privolor.livewallpaper.events;

/**
 * Posted on the global bus when the user applies a downloaded call-screen theme.
 */
public class OnApplyCallscreen {
}
