/*
 * Gson target: a key missing from the JSON leaves type and bundleVersion null and premiumFeatures
 * false.
 */
package com.privolor.livewallpaper.data;

/**
 * The config.json of an unpacked wallpaper package: the wallpaper type, the version of its bundle
 * format and whether it carries premium features.
 */
public class LiveWallpaperConfig {
    public String type;
    public String bundleVersion;
    public boolean premiumFeatures;
}
