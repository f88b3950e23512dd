/*
 * Stand-in for the Unity wallpaper engine's feature switches (the engine is not available): the
 * calls the app's preview makes on the engine's preview fragment.
 */
package com.privolor.livewallpaper.unity;

public interface UnityWallpaperFeatures {
    void set3DModeEnabled(boolean enabled);

    void setBackgroundVfxEnabled(boolean enabled);

    void setTouchVfxEnabled(boolean enabled);
}
