/*
 * Gives static helpers for the live-wallpaper feature. One checks whether the LibGDX wallpaper
 * module is on the classpath, one checks whether a theme's resources are on disk, and one opens
 * the system live-wallpaper chooser. launchDiskWallpaper first checks the module and then stores
 * the short name and the disk path through WallpaperPlaybackManager. It then picks the normal or
 * the alternate wallpaper service. Each service reads its path from its own key and is started
 * with its own request code, so the calling activity can tell the two results apart.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.WallpaperPlaybackManager;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

public class WallpaperHelper {
    /**
     * The module is detected by loading its service class by name. A missing class is logged and
     * gives false. Any other failure is also reported to Firebase and then falls through to the
     * same false result.
     */
    public static boolean isLibgdxModuleInstalled() {
        try {
            Class.forName("com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper");
            return true;
        } catch (ClassNotFoundException noModuleInstalled) {
            Log.e("WallpaperHelper", "isLibgdxModuleInstalled - ClassNotFoundException", noModuleInstalled);
            return false;
        } catch (Exception e) {
            Log.e("WallpaperHelper", "isLibgdxModuleInstalled", e);
            FirebaseHelper.logException(e);
        }
        return false;
    }


    public static boolean hasWallpaperResources(Context context, String shortName) {
        // An empty short name returns false before any disk lookup.
        if (StringUtils.isEmpty(shortName)) return false;
        // The id is the package prefix plus the short name, so "neon" becomes
        // "com.privolor.livewallpaper.neon". Both the id and the bare short name are passed to the
        // disk check.
        String wallpaperId = "com.privolor.livewallpaper." + shortName;
        return WallpaperDiskManager.appResourcesExist(context, wallpaperId, shortName);
    }


    public static void launchDiskWallpaper(Activity activity, LiveWallpaper liveWallpaper) {
        // Without the module neither service class could run, so the user gets a toast and nothing
        // is stored or launched.
        if (!isLibgdxModuleInstalled()) {
            Log.w("WallpaperHelper","onLaunchDiskWallpaper - Libgdx is missing or an error occurred. Skipping");
            Toast.makeText(activity,"Wallpaper module missing. Please restart and try again.", Toast.LENGTH_LONG).show();
            return;
        }

        Log.d("WallpaperHelper","onLaunchDiskWallpaper");
        String wpPath = liveWallpaper.getPath();
        // The short name is saved before the branch, so whichever service starts can read it.
        WallpaperPlaybackManager.putString(activity, "wallpaper_shortname", liveWallpaper.shortName);

        if (WallpaperPlaybackManager.shouldUseAlternateWallpaper(activity)) {
            Log.d("WallpaperHelper","launching LibGdxLiveWallpaperAlternate ");
            // The alternate service reads its path from this separate key, so switching services
            // does not overwrite the path the normal service uses.
            WallpaperPlaybackManager.putString(activity, "wallpaper_disk_path_alternate", wpPath);
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaperAlternate"));
            try {
                // Request code 4321 marks the alternate service in the caller's onActivityResult,
                // and 1234 marks the normal one.
                activity.startActivityForResult(intent, 4321);
            } catch (ActivityNotFoundException anfe) {
                FirebaseHelper.logException(anfe);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }
        } else {
            Log.d("WallpaperHelper","launching LibGdxLiveWallpaper ");
            WallpaperPlaybackManager.putString(activity, "wallpaper_disk_path", wpPath);
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(activity, "com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper"));
            try {
                activity.startActivityForResult(intent, 1234);
            } catch (ActivityNotFoundException anfe) {
                FirebaseHelper.logException(anfe);
                Toast.makeText(activity, "Live wallpaper not supported", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
