/*
 * Fetches the new and top theme lists and the keyboard–wallpaper pairs over the network through a
 * client built by WaveAbcApi. Each request is subscribed on the IO scheduler and its result is
 * delivered on the Android main thread. The save methods complete at once without storing
 * anything, and getThemes joins the new and top responses.
 */
package com.privolor.keyboard.data;

import androidx.annotation.NonNull;

import com.privolor.keyboard.model.KeyboardWallpaperPair;
import com.privolor.keyboard.model.WaveAbcApi;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ThemesRemoteDataSource implements ThemesDataSource {

    /**
     * One client is created for each instance, when the instance is constructed.
     */
    private final WaveAbcApi.KeyboardApi waveClient = WaveAbcApi.createService(WaveAbcApi.KeyboardApi.class);

    @Override
    public Single<List<AppAttrib>> getThemes() {
        // concat subscribes to the top request only after the new request succeeds, so the two
        // calls run one after the other, and a failure in either fails the combined Single.
        return Single.concat(getThemesNew(), getThemesTop()).flatMapIterable(themes -> themes).toList();
    }

    @Override
    public Single<List<AppAttrib>> getThemes(boolean force) {
        return ThemesDataSourceDefaults.getThemes(this, force);
    }

    @Override
    public Single<List<AppAttrib>> getThemesNew() {
        // The four arguments are passed through unchanged to the client call.
        return waveClient.getKeyboardsNew(0, 1000, 2, 0).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<AppAttrib>> getThemesTop() {
        return waveClient.getKeyboardsTop(0, 1000, 2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<KeyboardWallpaperPair>> getKeyboardWallpaperPairs() {
        return waveClient.getKeyboardWallpaperPairs(0, 1000).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public Completable saveThemesNew(@NonNull List<AppAttrib> themes) {
        return Completable.complete();
    }

    @Override
    public Completable saveThemesTop(@NonNull List<AppAttrib> themes) {
        return Completable.complete();
    }


    @Override
    public Single<AppAttrib> getTheme(@NonNull String shortName) {
        return null;
    }

    @Override
    public void refreshThemes() {

    }
}
