package com.privolor.livewallpaper.data;

import com.google.gson.annotations.SerializedName;

/**
 * The config.json of an unpacked wallpaper package: the wallpaper type and the version of its
 * bundle format.
 */
public class LiveWallpaperConfig {
    public String type;
    @SerializedName("bundle_version")
    public String bundleVersion;
}
