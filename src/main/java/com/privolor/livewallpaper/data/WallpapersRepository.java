/*
 * Holds the one shared list of installed wallpapers, built from the folders that
 * WallpaperDiskManager finds on disk. getInstalledApps hands out that same list object, so
 * AppManagerWallpapers reads and removes entries on it directly. Code that changes the list
 * synchronizes on it.
 */
package com.privolor.livewallpaper.data;

import android.util.Log;

import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpapersRepository extends BaseInstalledAppRepository {
    private static final String TAG = "ThemesRepo";

    private static WallpapersRepository _instance = null;

    List<LiveWallpaper> installedApps = new ArrayList<>();

    public static WallpapersRepository get() {
        if (_instance == null)
            _instance = new WallpapersRepository();
        return _instance;
    }

    @Override
    public void fetchInstalledApps(String caller) {
        FirebaseHelper.log(TAG, "fetchInstalledApps " + caller);
        // load a wallpaper for every app directory found under downloadedThemes
        synchronized (installedApps) {
            installedApps.clear();
            List<File> appDirectories = WallpaperDiskManager.get().appDirectories(context);
            for (File appDir : appDirectories) {
                LiveWallpaper newApp = new LiveWallpaper();
                newApp.init(appDir);
                installedApps.add(newApp);
            }
        }
    }

    public List<LiveWallpaper> getInstalledApps() {
        return installedApps;
    }

    @Override
    public List<AppAttrib> getAppsToRemove(List<AppAttrib> appAtribs) {
        List<AppAttrib> appsToRemove = new ArrayList<>();
        Log.d(TAG, "appAtribs " + appAtribs);
        Log.d(TAG, "installedApps " + installedApps);

        for (LiveWallpaper installedApp : installedApps) {
            for (AppAttrib attrib : appAtribs) {
                if (attrib.packageName != null && attrib.packageName.equals(installedApp.packageName)) {
                    appsToRemove.add(attrib);
                } else if (attrib.shortname != null && attrib.shortname.equals(installedApp.shortName)) {
                    appsToRemove.add(attrib);
                }
            }
        }
        return appsToRemove;
    }

}
