/*
 * Checks the disk for an unpacked wallpaper. The package name is LiveWallpaper.PACKAGE_PREFIX
 * followed by the short name, and both are handed to WallpaperDiskManager.appResourcesExist.
 */
package app.wallpapers;

import android.content.Context;

import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

/**
 * Whether a wallpaper is on the device: its package has been downloaded and unpacked where
 * WallpaperDiskManager reads it.
 */
public final class PackageUtils {
    private PackageUtils() {}

    public static boolean isPackageInstalled(Context context, String shortName) {
        return WallpaperDiskManager.appResourcesExist(context, LiveWallpaper.PACKAGE_PREFIX + shortName, shortName);
    }
}
