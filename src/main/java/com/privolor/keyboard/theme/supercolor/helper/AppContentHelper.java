/*
 * Caches lists of theme and wallpaper descriptors in the default SharedPreferences as JSON
 * strings, one key per list. Each public load and save method fixes an element type and a key,
 * then goes through loadCachedList or saveCachedList, which use Gson via parseList and toJson.
 * Loads never return null: a missing key, empty JSON or unparsable JSON all give an empty list.
 */
package com.privolor.keyboard.theme.supercolor.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.data.ThemeAttrib;
import com.privolor.livewallpaper.data.AppAttrib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AppContentHelper {

    private static AppContentHelper instance;

    public static AppContentHelper getInstance() {
        if (instance == null) {
            instance = new AppContentHelper();
        }
        return instance;
    }

    private AppContentHelper() {
    }

    /**
     * A missing key reads as "", which Gson parses to null; parseList then replaces that null with
     * an empty list.
     */
    private List loadCachedList(Context context, Type classType, String prefKey) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String cachedContent = prefs.getString(prefKey, "");
        // The cast holds because Gson materialises List types as ArrayList and parseList's own
        // fallback is an ArrayList.
        ArrayList list = (ArrayList) parseList(classType, cachedContent);
        return list;
    }

    private void saveCachedList(Context context, List list, Type classType, String prefKey) {
        String json = toJson(list, classType);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString(prefKey, json).apply();
    }

    /**
     * classType must be the full List type, such as a TypeToken of List<ThemeAttrib>, not the
     * element class, because it goes straight to fromJson. Exceptions from malformed JSON are
     * printed and swallowed.
     */
    public List parseList(Type classType, String json) {
        Gson gson = new Gson();
        List list = null;
        try {
            list = gson.fromJson(json, classType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList();
        }
        return list;
    }

    /**
     * Unlike parseList, this takes the element class and builds List<classType> itself. On failure
     * it returns "", which a later load reads back as an empty list.
     */
    public String toJson(List list, Type classType) {
        Gson gson = new Gson();
        String json;
        Type listType = TypeToken.getParameterized(List.class, classType).getType();
        try {
            json = gson.toJson(list,listType);
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        return json;
    }

    public List loadCachedBestLiveWallpapers(Context context) {
        // Each load method passes the full List type while the matching save passes only the
        // element class, because parseList and toJson expect different kinds of Type; the
        // preference key strings of a load and save pair must match exactly.
        Type classType = new TypeToken<List<AppAttrib>>(){}.getType();
        return loadCachedList(context, classType, "prefs_cached_best_live_wallpapers");
    }

    public List loadCachedKeyboards(Context context) {
        Type classType = new TypeToken<List<ThemeAttrib>>(){}.getType();
        return loadCachedList(context, classType, "prefs_cached_keyboards");
    }

    public List loadCachedMoreThemes(Context context) {
        Type classType = new TypeToken<List<ThemeAttrib>>(){}.getType();
        return loadCachedList(context, classType, "prefs_cached_more_themes");
    }

    public List loadCachedWallpapers(Context context) {
        Type classType = new TypeToken<List<AppAttrib>>(){}.getType();
        return loadCachedList(context, classType, "prefs_cached_wallpapers");
    }

    public void saveCachedBestLiveWallpapers(Context context, List list) {
        saveCachedList(context, list, AppAttrib.class, "prefs_cached_best_live_wallpapers");
    }

    public void saveCachedMoreThemes(Context context, List list) {
        saveCachedList(context, list, ThemeAttrib.class, "prefs_cached_more_themes");
    }

    public void saveCachedKeyboards(Context context, List list) {
        saveCachedList(context, list, ThemeAttrib.class, "prefs_cached_keyboards");
    }

    public void saveCachedWallpapers(Context context, List list) {
        saveCachedList(context, list, AppAttrib.class, "prefs_cached_wallpapers");
    }
}
