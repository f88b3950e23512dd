/*
 * Stores the new and top theme lists as Gson JSON under two keys in a multiprocess preferences
 * file. The preferences are read when getThemesNew or getThemesTop is called, not when the result
 * is subscribed, and the value is wrapped in Single.just. Saves write at call time and return an
 * already completed Completable. getThemes returns the new list followed by the top list.
 */
package com.privolor.keyboard.data;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.privolor.keyboard.model.KeyboardWallpaperPair;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.lang.reflect.Type;
import java.util.List;

public class ThemesLocalDataSource implements ThemesDataSource {

    private final static String PREF_THEMES_FILE = "pref_themes_cache";
    private final static String KEY_PREF_THEMES_NEW = "key_themes_new";
    private final static String KEY_PREF_THEMES_TOP = "key_themes_top";

    private Gson gson;
    private MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences;

    public ThemesLocalDataSource(Context context) {
        this.sharedPreferences = MultiprocessPreferences.getSharedPreferences(context, PREF_THEMES_FILE);

        this.gson = new Gson();
    }


    private List<AppAttrib> readThemesNew() {
        // The "[]" default makes a missing key parse to an empty list instead of null.
        String json = sharedPreferences.getString(KEY_PREF_THEMES_NEW, "[]");
        // The TypeToken keeps the List<AppAttrib> element type, which erasure would otherwise
        // lose; Gson would then build generic maps instead of AppAttrib objects.
        Type listType = new TypeToken<List<AppAttrib>>() {
        }.getType();

        List<AppAttrib> themes = this.gson.fromJson(json, listType);
        return themes;
    }

    private List<AppAttrib> readThemesTop() {
        String json = sharedPreferences.getString(KEY_PREF_THEMES_TOP, "[]");
        Type listType = new TypeToken<List<AppAttrib>>() {
        }.getType();

        List<AppAttrib> themes = this.gson.fromJson(json, listType);
        return themes;

    }

    private void saveThemesNewToPrefs(List<AppAttrib> data) {
        Type listType = new TypeToken<List<AppAttrib>>() {
        }.getType();
        String json = this.gson.toJson(data, listType);
        // The write runs as soon as this method is called, through the preferences editor's apply.
        sharedPreferences.edit().putString(KEY_PREF_THEMES_NEW, json).apply();
    }

    private void saveThemesTopToPrefs(List<AppAttrib> data) {
        Type listType = new TypeToken<List<AppAttrib>>() {
        }.getType();
        String json = this.gson.toJson(data, listType);
        sharedPreferences.edit().putString(KEY_PREF_THEMES_TOP, json).apply();
    }


    @Override
    public Single<List<AppAttrib>> getThemes() {
        // The lists are joined in order with duplicates kept: new [A, B] and top [B, C] give [A,
        // B, B, C].
        return Single.concat(getThemesNew(), getThemesTop()).flatMapIterable(themes -> themes).toList();
    }

    @Override
    public Single<List<AppAttrib>> getThemes(boolean force) {
        return ThemesDataSourceDefaults.getThemes(this, force);
    }

    @Override
    public Single<List<AppAttrib>> getThemesNew() {
        // The read happens here on the calling thread, so the Single holds the stored value from
        // this moment even if it is subscribed later.
        return Single.just(readThemesNew());
    }

    @Override
    public Single<List<AppAttrib>> getThemesTop() {
        return Single.just(readThemesTop());
    }


    @Override
    public Completable saveThemesNew(@NonNull List<AppAttrib> themes) {
        // Saved before the Completable is returned, so callers need not subscribe for the write to
        // happen.
        saveThemesNewToPrefs(themes);
        return Completable.complete();
    }

    @Override
    public Completable saveThemesTop(@NonNull List<AppAttrib> themes) {
        saveThemesTopToPrefs(themes);
        return Completable.complete();
    }

    @Override
    public Single<List<KeyboardWallpaperPair>> getKeyboardWallpaperPairs() {
        return null;
    }

    @Override
    public Single<AppAttrib> getTheme(@NonNull String shortName) {
        return null;
    }

    @Override
    public void refreshThemes() {
    }
}
