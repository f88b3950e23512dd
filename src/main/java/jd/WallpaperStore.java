/*
 * A process-wide singleton over the wallpaper_store preferences file. Each list is written as one
 * Gson JSON string under its own key and is parsed into a new List<AppAttrib> on every read. The
 * two lists are independent, and each save replaces the whole previous list under its key.
 */
package jd;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

/**
 * Keeps the last first page of wallpapers and the last best wallpapers that the content API
 * answered, so the carousel shows them at once on its next start. A list never stored reads as
 * null.
 */
public class WallpaperStore {
    static final String PREFS = "wallpaper_store";
    static final String KEY_WALLPAPERS = "wallpapers";
    static final String KEY_BEST_WALLPAPERS = "best_wallpapers";

    /**
     * Created lazily under the class lock. It holds no Context, so callers pass one on every call.
     */
    private static WallpaperStore instance;
    private final Gson gson = new Gson();

    public static synchronized WallpaperStore getInstance() {
        if (instance == null) {
            instance = new WallpaperStore();
        }
        return instance;
    }

    public List<AppAttrib> getWallpapers(Context context) {
        return read(context, KEY_WALLPAPERS);
    }

    public List<AppAttrib> getBestWallpapers(Context context) {
        return read(context, KEY_BEST_WALLPAPERS);
    }

    public void saveWallpapers(Context context, List<AppAttrib> wallpapers) {
        write(context, KEY_WALLPAPERS, wallpapers);
    }

    public void saveBestWallpapers(Context context, List<AppAttrib> wallpapers) {
        write(context, KEY_BEST_WALLPAPERS, wallpapers);
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private List<AppAttrib> read(Context context, String key) {
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return null;
        }
        // The TypeToken keeps the element type, so Gson builds AppAttrib objects rather than
        // generic maps.
        return gson.fromJson(json, new TypeToken<List<AppAttrib>>() {}.getType());
    }

    private void write(Context context, String key, List<AppAttrib> wallpapers) {
        // apply writes to disk in the background, but the next read sees the new value at once.
        prefs(context).edit().putString(key, gson.toJson(wallpapers)).apply();
    }
}
