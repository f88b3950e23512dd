/*
 * Builds the package's folder path from type and title under the app's files directory and parses
 * its config.json with Gson into a ParticleConfig. A missing file, a read or parse failure, or
 * JSON that parses to nothing all return the shared ParticleConfig.EMPTY, so callers never get
 * null.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import particles.ParticleConfig;

/**
 * Reads a downloaded effect's config.json, in its unpacked package under
 * files/downloads/vfx/&lt;type&gt;/&lt;title&gt;/, where WallpaperUtils.downloadVfxPackage puts it.
 */
public final class VfxParticleConfigFile {
    private VfxParticleConfigFile() {}

    /** The effect's particle config; EMPTY when the package or its config can't be read. */
    public static ParticleConfig readVfxParticleConfig(Context context, String title, String type) {
        // With type "overlay" and title "Snow" the file looked for is
        // files/downloads/vfx/overlay/Snow/config.json, so both arguments must be plain folder
        // names.
        File dir = new File(context.getFilesDir(), "downloads" + File.separator + "vfx" + File.separator + type + File.separator + title);
        File file = new File(dir, "config.json");
        if (!file.exists()) {
            return ParticleConfig.EMPTY;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            ParticleConfig config = new Gson().fromJson(reader, ParticleConfig.class);
            if (config != null) {
                if (config.name == null || config.name.isEmpty()) {
                    // A config without a name takes the package's title, so a parsed effect never
                    // comes back with an empty name.
                    config.name = title;
                }
                return config;
            }
        } catch (Exception e) {
            Log.e("VfxParticleConfigFile", "read " + file, e);
        }
        return ParticleConfig.EMPTY;
    }
}
