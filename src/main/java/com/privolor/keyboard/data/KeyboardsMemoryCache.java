/*
 * Holds a single process-wide map from package name to AppAttrib. updateAppMap fills the map, and
 * getThemeAllSources reads from it.
 */
package com.privolor.keyboard.data;

import com.privolor.data.PackageName;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.HashMap;
import java.util.List;

public class KeyboardsMemoryCache {

    public static final KeyboardsMemoryCache Instance = new KeyboardsMemoryCache();

    public HashMap<String, AppAttrib> appMap;

    public static AppAttrib getThemeAllSources(PackageName packageName) {
        // Returns null before the first updateAppMap call and for any unknown package; the key is
        // packageName.value.
        return Instance.appMap == null ? null : Instance.appMap.get(packageName.value);
    }

    public void updateAppMap(List<AppAttrib> apps) {
        if (appMap == null)
            appMap = new HashMap<>();

        // Merges into the existing map: a later entry with the same package name overwrites the
        // earlier one, and no entry is ever removed. Null items and items with a null packageName
        // are skipped.
        for (AppAttrib appAttrib : apps) {
            if (appAttrib != null && appAttrib.packageName != null)
                appMap.put(appAttrib.packageName, appAttrib);
        }
    }

    private KeyboardsMemoryCache() {

    }

}
