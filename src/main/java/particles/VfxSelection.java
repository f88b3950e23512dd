/*
 * Gson maps the two title fields to and from vfx.json. load never fails and falls back to a new
 * empty selection, while save overwrites the whole file and only logs a failure. A null title and
 * an empty title both mean no effect of that kind.
 */
package particles;

import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The overlay and touch effects chosen for a wallpaper, kept as vfx.json in the wallpaper's folder
 * where the wallpaper service reads them.
 */
public class VfxSelection {
    private static final String FILE_NAME = "vfx.json";

    public String overlayTitle;
    public String touchTitle;

    public boolean hasOverlay() {
        return overlayTitle != null && !overlayTitle.isEmpty();
    }

    public boolean hasTouch() {
        return touchTitle != null && !touchTitle.isEmpty();
    }

    /** The stored choice of the wallpaper in this folder; none stored reads as an empty choice. */
    public static VfxSelection load(String wallpaperDir) {
        File file = new File(wallpaperDir, FILE_NAME);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Gson returns null for an empty file, which also falls back to an empty
                // selection.
                VfxSelection selection = new Gson().fromJson(reader, VfxSelection.class);
                if (selection != null) {
                    return selection;
                }
            } catch (Exception e) {
                Log.w("VfxSelection", "load " + file, e);
            }
        }
        return new VfxSelection();
    }

    public void save(String wallpaperDir) {
        File file = new File(wallpaperDir, FILE_NAME);
        // The folder must already exist because FileOutputStream does not create it. The exception
        // is only logged, so callers get no sign that the choice was not saved.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
        } catch (Exception e) {
            Log.e("VfxSelection", "save " + file, e);
        }
    }
}
