/*
 * Puts an in-memory cache for each list (new and top) in front of a local and a remote source. The
 * first request for a list reads local data and uses it if it is non-empty; otherwise it fetches
 * from the network. A successful network fetch saves the list locally, refills the cache and
 * clears that list's dirty flag. After that, callers get copies of the cache until refreshThemes
 * marks both lists dirty, which makes the next call go straight to the network. getTheme searches
 * the combined list by package name.
 */
package com.privolor.keyboard.data;

import androidx.annotation.NonNull;

import com.privolor.keyboard.model.KeyboardWallpaperPair;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ThemesRepository implements ThemesDataSource {


    @NonNull
    private final ThemesDataSource remoteDataSource;


    @NonNull
    private final ThemesDataSource localDataSource;


    /**
     * Created lazily by getThemesNew and getThemesTop before any helper below runs. The
     * doOnSuccess callbacks only refill these lists; they never replace them.
     */
    private List<AppAttrib> themesNewCached;
    private List<AppAttrib> themesTopCached;
    /**
     * When true, the next call for that list skips local data and the cache and asks only the
     * remote source.
     */
    private boolean cacheIsDirtyNewThemes = false;
    private boolean cacheIsDirtyTopThemes = false;


    public ThemesRepository(@NonNull ThemesDataSource remoteDataSource,
                            @NonNull ThemesDataSource localDataSource) {

        this.remoteDataSource = Objects.requireNonNull(remoteDataSource);
        this.localDataSource = Objects.requireNonNull(localDataSource);

    }


    /**
     * Replaces the cache contents with what local storage returned, leaving the dirty flag as it
     * is.
     */
    private Single<List<AppAttrib>> getAndCacheLocalThemesNew() {
        return localDataSource.getThemesNew()
                .doOnSuccess(themes -> {
                    themesNewCached.clear();
                    themesNewCached.addAll(themes);
                });
    }

    private Single<List<AppAttrib>> getAndCacheLocalThemesTop() {
        return localDataSource.getThemesTop()
                .doOnSuccess(themes -> {
                    themesTopCached.clear();
                    themesTopCached.addAll(themes);
                });
    }


    private Single<List<AppAttrib>> getAndSaveRemoteThemesNew() {
        return remoteDataSource.getThemesNew()
                .doOnSuccess(themes -> {
                    // The returned Completable is not subscribed; with ThemesLocalDataSource the
                    // write still happens because it runs at call time.
                    localDataSource.saveThemesNew(themes);
                    themesNewCached.clear();
                    themesNewCached.addAll(themes);
                    // Clearing the flag only on success means a failed network fetch leaves the
                    // list dirty, so the next call tries the network again.
                    cacheIsDirtyNewThemes = false;
                });
    }

    private Single<List<AppAttrib>> getAndSaveRemoteThemesTop() {
        return remoteDataSource.getThemesTop()
                .doOnSuccess(themes -> {
                    localDataSource.saveThemesTop(themes);
                    themesTopCached.clear();
                    themesTopCached.addAll(themes);
                    cacheIsDirtyTopThemes = false;
                });
    }

    @Override
    public Single<List<AppAttrib>> getThemes() {
        return Single.concat(getThemesNew(), getThemesTop()).flatMapIterable(themes -> themes).toList();
    }

    @Override
    public Single<List<AppAttrib>> getThemes(boolean force) {
        return ThemesDataSourceDefaults.getThemes(this, force);
    }

    @Override
    public Single<List<AppAttrib>> getThemesNew() {
        if (themesNewCached != null && !cacheIsDirtyNewThemes)
            return Single.just(new ArrayList<>(themesNewCached));

        // The list must exist before the chain is built, because the doOnSuccess callbacks clear
        // and fill it.
        if (themesNewCached == null)
            themesNewCached = new ArrayList<>();


        // Query the local storage if available. If not, query the network.
        Single<List<AppAttrib>> remoteThemes = getAndSaveRemoteThemesNew();


        // After refreshThemes only the network is asked; otherwise local results are emitted
        // first, then the network, and the first non-empty one to arrive is taken (an empty list
        // when both are empty).
        return (cacheIsDirtyNewThemes) ? remoteThemes :
                Single.concat(getAndCacheLocalThemesNew(), remoteThemes)
                        .filter(themes -> !themes.isEmpty()).first(new ArrayList<>());
    }

    @Override
    public Single<List<AppAttrib>> getThemesTop() {
        if (themesTopCached != null && !cacheIsDirtyTopThemes)
            return Single.just(new ArrayList<>(themesTopCached));

        if (themesTopCached == null)
            themesTopCached = new ArrayList<>();


        // Query the local storage if available. If not, query the network.
        Single<List<AppAttrib>> remoteThemes = getAndSaveRemoteThemesTop();


        // first() ends the chain at the first non-empty list, so concat never subscribes to the
        // remote Single when local data is non-empty; the network is contacted only when the local
        // list is empty or the cache is dirty. The same holds for the new list.
        return (cacheIsDirtyTopThemes) ? remoteThemes :
                Single.concat(getAndCacheLocalThemesTop(), remoteThemes)
                        .filter(themes -> !themes.isEmpty()).first(new ArrayList<>());
    }


    @Override
    public void refreshThemes() {
        // Cached data is kept; only the next getThemesNew or getThemesTop call is sent to the
        // network.
        cacheIsDirtyNewThemes = true;
        cacheIsDirtyTopThemes = true;
    }


    @Override
    public Single<List<KeyboardWallpaperPair>> getKeyboardWallpaperPairs() {
        // Pairs are neither cached nor stored locally; the remote call is returned as is.
        return remoteDataSource.getKeyboardWallpaperPairs();
    }

    @Override
    public Completable saveThemesNew(@NonNull List<AppAttrib> themes) {
        // Does nothing here; lists are saved inside getAndSaveRemoteThemesNew and
        // getAndSaveRemoteThemesTop.
        return Completable.complete();
    }

    @Override
    public Completable saveThemesTop(@NonNull List<AppAttrib> themes) {
        return Completable.complete();
    }

    @Override
    public Single<AppAttrib> getTheme(@NonNull String shortName) {
        // An empty name gives an error Single rather than a thrown exception, so the failure
        // reaches the subscriber.
        if (StringUtils.isEmpty(shortName)) {
            return Single.error(new IllegalArgumentException("Shortname is null or empty"));
        }
        // Searches new then top through getThemes, so the cache and network rules above apply.
        // shortName is matched against packageName, the first match wins, and firstOrError fails
        // with NoSuchElementException when nothing matches.
        return getThemes().toFlowable().flatMapIterable(themes -> {
            return themes;
        }).filter(x -> shortName.equals(x.packageName)).firstOrError();
    }

}
