/*
 * Immutable bus message carrying the package name of the item just downloaded and unpacked.
 */
package com.privolor.livewallpaper.events;

/**
 * Posted on the global bus when a theme or wallpaper package has been downloaded and unpacked.
 */
public class NewThemeDownloaded {
    public final String packageName;

    public NewThemeDownloaded(String packageName) {
        this.packageName = packageName;
    }
}
