/*
 * Reads a wallpaper's identity from its folder name, and its type and premium flag from the config
 * file in that folder. init must run first: before it, every file getter returns null and the type
 * is empty.
 */
package com.privolor.livewallpaper.data;

import java.io.File;

/**
 * A live wallpaper unpacked under downloadedThemes/: its folder holds the movie, the config file
 * (config.json, LiveWallpaperConfig: the wallpaper type and whether it carries premium features)
 * and the preview image. As WallpaperDiskManager.getAppDir lays
 * them out, a folder is named after the package, or after the short name inside the folder of
 * the app's own package.
 */
public class LiveWallpaper extends App {
    public static final String PACKAGE_PREFIX = "com.privolor.livewallpaper.";
    static final String MOVIE_FILE = "movie.mp4";
    static final String CONFIG_FILE = "config.json";

    private String type = "";
    private boolean premiumFeatures;

    public void init(File appDir) {
        appDirectory = appDir;
        String name = appDir.getName();
        // A dotted folder name is a full package: com.privolor.livewallpaper.ocean gives that
        // package and the short name ocean.
        if (name.contains(".")) {
            packageName = name;
            shortName = name.substring(name.lastIndexOf('.') + 1);
        } else {
            shortName = name;
            // An undotted name is the short name, and the parent folder's name is the package;
            // only a folder without a parent gets PACKAGE_PREFIX + name.
            packageName = appDir.getParentFile() != null ? appDir.getParentFile().getName() : PACKAGE_PREFIX + name;
        }
        LiveWallpaperConfig config = LiveWallpaperConfigReader.read(getConfigFile());
        // A missing config reads as an empty one, leaving type "" and no premium features.
        type = config.type == null ? "" : config.type;
        premiumFeatures = config.premiumFeatures;
    }

    public File getMovieFile() {
        return appDirectory == null ? null : new File(appDirectory, MOVIE_FILE);
    }

    public File getConfigFile() {
        return appDirectory == null ? null : new File(appDirectory, CONFIG_FILE);
    }

    public String getPath() {
        return appDirectory == null ? null : appDirectory.getAbsolutePath();
    }

    public boolean isTypeUnity() {
        return "unity".equals(type);
    }

    public boolean isTypeCamera() {
        return "camera".equals(type);
    }

    public boolean hasPremiumFeatures() {
        return premiumFeatures;
    }

    public boolean isEqual(App app) {
        // Compares both names; a null app is never equal.
        return app != null && hasPackageNameAndShortnameEqualTo(app.packageName, app.shortName);
    }

    @Override
    public String toString() {
        return "LiveWallpaper{" + packageName + "}";
    }
}
