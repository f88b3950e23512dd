package com.privolor.livewallpaper.data;

import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A live wallpaper unpacked under downloadedThemes/: its folder holds the movie, the config file
 * (config.json, whose "type" names the wallpaper type and "premium_features" marks a wallpaper
 * that carries premium features) and the preview image. As WallpaperDiskManager.getAppDir lays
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
        if (name.contains(".")) {
            packageName = name;
            shortName = name.substring(name.lastIndexOf('.') + 1);
        } else {
            shortName = name;
            packageName = appDir.getParentFile() != null ? appDir.getParentFile().getName() : PACKAGE_PREFIX + name;
        }
        type = "";
        premiumFeatures = false;
        File config = getConfigFile();
        if (!config.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8));
            type = json.optString("type", "");
            premiumFeatures = json.optBoolean("premium_features", false);
        } catch (Exception e) {
            Log.e("LiveWallpaper", "config " + config, e);
        }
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
        return app != null && hasPackageNameAndShortnameEqualTo(app.packageName, app.shortName);
    }

    @Override
    public String toString() {
        return "LiveWallpaper{" + packageName + "}";
    }
}
