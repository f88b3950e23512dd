/*
 * Contract shared by the local, remote and repository theme sources. It covers the new and top
 * theme lists, their combined list, lookup by short name, keyboard–wallpaper pairs, a refresh
 * signal and saving the two lists, with results returned as RxJava Singles and Completables.
 */
package com.privolor.keyboard.data;

import androidx.annotation.NonNull;

import com.privolor.keyboard.model.KeyboardWallpaperPair;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface ThemesDataSource {

    Single<List<AppAttrib>> getThemes();

    Single<List<AppAttrib>> getThemes(boolean force);

    Single<AppAttrib> getTheme(@NonNull String shortName);

    Single<List<KeyboardWallpaperPair>> getKeyboardWallpaperPairs();


    Single<List<AppAttrib>> getThemesNew();

    Single<List<AppAttrib>> getThemesTop();


    void refreshThemes();

    Completable saveThemesNew(@NonNull List<AppAttrib> themes);

    Completable saveThemesTop(@NonNull List<AppAttrib> themes);

}
