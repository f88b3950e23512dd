/*
 * Static helper with no instances, for ThemesDataSource implementations to call.
 */
package com.privolor.keyboard.data;

import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Single;

import java.util.List;

/**
 * The shared behaviour of ThemesDataSource.getThemes(force) that each source hands on to: a forced
 * read first marks the source's cached lists stale, then reads all themes.
 */
public final class ThemesDataSourceDefaults {

    private ThemesDataSourceDefaults() {
    }

    public static Single<List<AppAttrib>> getThemes(ThemesDataSource source, boolean force) {
        if (force) {
            // refreshThemes is called before getThemes builds the Single, so the stale mark is set
            // first; when force is false the source is only read.
            source.refreshThemes();
        }
        return source.getThemes();
    }
}
