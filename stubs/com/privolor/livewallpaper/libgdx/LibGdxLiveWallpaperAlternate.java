/*
 * Stand-in for the libGDX engine's second live-wallpaper service, which the app picks while the
 * first one is the current wallpaper: the same as LibGdxLiveWallpaper, reading the folder stored
 * under "wallpaper_disk_path_alternate".
 */
package com.privolor.livewallpaper.libgdx;

public class LibGdxLiveWallpaperAlternate extends LibGdxLiveWallpaper {
    @Override
    protected String pathKey() {
        return "wallpaper_disk_path_alternate";
    }
}
