/*
 * Stores and reads string settings in the multi-process default preferences, so values written by
 * the app process are visible to the wallpaper service. It also checks the system's current
 * wallpaper to tell whether this package's LibGDX service is the one playing.
 */
package com.privolor.livewallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;

import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;

/**
 * What the live-wallpaper service plays: the app stores the wallpaper's short name and folder in
 * the multi-process preferences before the system picker opens, and the service (in its own
 * process) reads them from there.
 */
public final class WallpaperPlaybackManager {
    private static final String LIBGDX_WALLPAPER = "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper";

    private WallpaperPlaybackManager() {}

    public static void putString(Context context, String key, String value) {
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never stored.
        return MultiprocessPreferences.getDefaultSharedPreferences(context).getString(key, null);
    }

    /**
     * The picker does not restart a wallpaper that is already the current one, so while the
     * regular service is set the other wallpaper goes to the alternate service.
     */
    public static boolean shouldUseAlternateWallpaper(Context context) {
        WallpaperInfo current = WallpaperManager.getInstance(context).getWallpaperInfo();
        // False when no live wallpaper is set (getWallpaperInfo returns null), when the current
        // one belongs to another package, or when it is another service of this one.
        return current != null && context.getPackageName().equals(current.getPackageName())
                && LIBGDX_WALLPAPER.equals(current.getServiceName());
    }
}
