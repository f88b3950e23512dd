package com.privolor.livewallpaper.data;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * Reads a wallpaper's config.json; a missing or unreadable file reads as an empty config.
 */
public final class LiveWallpaperConfigReader {
    private LiveWallpaperConfigReader() {}

    public static LiveWallpaperConfig read(File file) {
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            LiveWallpaperConfig config = new Gson().fromJson(reader, LiveWallpaperConfig.class);
            if (config != null) {
                return config;
            }
        } catch (Exception e) {
            Log.w("LiveWallpaperConfig", "read " + file, e);
        }
        return new LiveWallpaperConfig();
    }
}
