/*
 * Stand-in for the Unity wallpaper engine's preview fragment (the engine is not available): like
 * the libGDX stand-in it shows the wallpaper's preview image; the 3D and effect switches change
 * nothing in it.
 */
package com.privolor.livewallpaper.unity;

import com.privolor.livewallpaper.libgdx.LibgdxPreviewFragment;

public class UnityPlayerFragment extends LibgdxPreviewFragment implements UnityWallpaperFeatures {
    @Override
    public void set3DModeEnabled(boolean enabled) {
    }

    @Override
    public void setBackgroundVfxEnabled(boolean enabled) {
    }

    @Override
    public void setTouchVfxEnabled(boolean enabled) {
    }
}
