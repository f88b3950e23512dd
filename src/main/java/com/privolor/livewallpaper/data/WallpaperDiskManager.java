/*
 * Maps wallpapers to folders under the app's private files directory, under "downloadedThemes/".
 * It checks that a folder holds a usable movie or config file and lists the folders the repository
 * loads wallpapers from. It also deletes a wallpaper's folder. Wallpapers of this app's own
 * package are nested one level deeper, one sub folder per short name; those of other packages use
 * the package folder itself.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;
import android.util.Log;

import com.privolor.keyboard.theme.utils.Utils;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WallpaperDiskManager {
    private static final String TAG = "WallpaperDiskManager";

    private static WallpaperDiskManager _instance = null;

    private WallpaperDiskManager() {}

    public static WallpaperDiskManager get() {
        if (_instance == null)
            _instance = new WallpaperDiskManager();
        return _instance;
    }

    /**
     * For own package "com.app" with short name "w1" this gives files/downloadedThemes/com.app/w1.
     * For "com.other" it gives files/downloadedThemes/com.other, and the short name is ignored.
     */
    public static File getAppDir(Context context, String themesDirName, String packageName, String shortName) {

        if (packageName.equals(context.getPackageName())) {
            return new File(getAppsDir(context, themesDirName), packageName + "/" + shortName);
        } else {
            return new File(getAppsDir(context, themesDirName), packageName);
        }
    }

    public static boolean appResourcesExist(Context context, String packageName, String shortName) {
        if (!appDirectoryExists(context, packageName, shortName)) {
            Log.e(TAG, "folder does not exist " + shortName);
            return false;
        }
        return appResourcesExist(WallpaperDiskManager.getAppDir(context, "downloadedThemes/", packageName, shortName));
    }

    /**
     * Builds a temporary LiveWallpaper only to learn its file paths. The folder fails only when
     * both the movie and the config file are missing or empty; one non-empty file is enough.
     */
    public static boolean appResourcesExist(File appDir) {
        LiveWallpaper app = new LiveWallpaper();
        app.init(appDir);

        File movieFile = app.getMovieFile();
        File configFile = app.getConfigFile();
        if ((movieFile == null || !movieFile.exists() || movieFile.length() == 0)
                && (configFile == null || !configFile.exists() || configFile.length() == 0)) {
            Log.e(TAG, "no movie or config file " + appDir.getName());
            return false;
        }
        return true;
    }

    public static boolean appDirectoryExists(Context context, String packageName, String appName) {
        File appDir = getAppDir(context, "downloadedThemes/", packageName, appName);
        if (!appDir.exists() || !appDir.isDirectory()) {
            Log.d(TAG, "theme dir does not exist ");
            return false;
        }
        return true;
    }

    /**
     * mkdirs also creates a missing downloadedThemes root.
     */
    public static File getOrCreateWallpaperDir(Context context, String appName) {
        File dir = new File(getWallpapersDir(context), appName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static File getWallpapersDir(Context context) {
        return getAppsDir(context, "downloadedThemes/");
    }

    public static File getAppsDir(Context context, String dirName) {
        return new File(context.getFilesDir(), dirName);
    }

    /**
     * Caller themes live under their own "callerThemes/" root, apart from downloaded wallpapers.
     */
    public static boolean appCallerDirectoryExists(Context context, String themeName) {
        File appDir = new File(context.getFilesDir(), "callerThemes/" + themeName);
        if (!appDir.exists() || !appDir.isDirectory()) {
            Log.d(TAG, "theme dir does not exist ");
            return false;
        }
        return true;
    }

    public static boolean callerThemeExists(Context context, String themeName) {
        if (!appCallerDirectoryExists(context, themeName)) {
            Log.e(TAG, "folder does not exist " + themeName);
            return false;
        }
        return true;
    }

    /**
     * Only the sub folders of this app's own package folder are checked with appResourcesExist;
     * every other top-level entry is added unchecked. If the root is missing, listFiles returns
     * null and the list comes back empty. The order follows listFiles and is not sorted.
     */
    public List<File> appDirectories(Context context) {
        List<File> appDirectories = new ArrayList<>();
        File downloadedRoot = WallpaperDiskManager.getAppsDir(context, "downloadedThemes/");
        File[] roots = downloadedRoot.listFiles();
        if (roots != null) {
            for (File rootDir : roots) {
                if (rootDir.getName().equals(context.getPackageName())) {
                    // the app's own package folder holds one sub dir per wallpaper, check each one
                    File[] appThemes = rootDir.listFiles();
                    for (File appDir : appThemes) {
                        if (appResourcesExist(appDir)) {
                            Log.d(TAG, "appDirectories adding " + appDir.getAbsolutePath());
                            appDirectories.add(appDir);
                        } else {
                            Log.e(TAG, "invalid directory found " + appDir.getAbsolutePath());
                        }
                    }
                } else {
                    Log.d(TAG, "appDirectories adding " + rootDir.getAbsolutePath());
                    appDirectories.add(rootDir);
                }
            }
        }
        return appDirectories;
    }

    /**
     * Removes the files first, then cancels any download still running for the same package.
     */
    public void delete(Context context, App themeToDelete) {
        File dir = WallpaperDiskManager.getAppDir(context, "downloadedThemes/", themeToDelete.packageName, themeToDelete.shortName);
        Utils.deleteRecursively(dir);
        DownloadPackageService.doCancelDownload(context, themeToDelete.packageName);
    }

}
