/*
 * Wraps WThemeApi requests in Observables and stores each list in WallpaperStore as it arrives,
 * before subscribers see it. The store is written from doOnNext, so nothing is cached until the
 * Observable is subscribed and emits, and a failed request stores nothing. The best-wallpapers
 * request carries the installed package names, which are gathered synchronously when
 * fetchBestWallpapers is called, not when it is subscribed.
 */
package bd;

import android.content.Context;

import com.privolor.keyboard.data.WallpapersListRequest;
import com.privolor.keyboard.http.WThemeApi;
import com.privolor.keyboard.theme.supercolor.WaveApp;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.WallpapersRepository;

import io.reactivex.Observable;

import java.util.List;

import jd.WallpaperStore;

/**
 * The wallpapers of the content API (WThemeApi): a page of a category's list, or the best
 * wallpapers for this device. The first page and the best list are kept in the WallpaperStore.
 * Unpublished wallpapers are asked for only when the setting allows them.
 */
public class WallpaperRepository {
    private static WallpaperRepository instance;

    /**
     * Lazily created singleton; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized WallpaperRepository getInstance() {
        if (instance == null) {
            instance = new WallpaperRepository();
        }
        return instance;
    }

    public Observable<List<AppAttrib>> fetchWallpapers(String category, int page, String noType) {
        Context context = WaveApp.getAppContext();
        // The setting is read on each call and sent as 1 or 0, so toggling it affects the next
        // request.
        int unpublished = AppSettings.isUnpublishedWlpsEnabled(context) ? 1 : 0;
        return WThemeApi.getApi().getWallpapers(category, page, noType, unpublished)
                .doOnNext(wallpapers -> {
                    // Only page 0 is stored; loading page 1 or 2 leaves the store as it was.
                    if (page == 0) {
                        WallpaperStore.getInstance().saveWallpapers(context, wallpapers);
                    }
                });
    }

    public Observable<List<AppAttrib>> fetchBestWallpapers(String category, String noType) {
        Context context = WaveApp.getAppContext();
        return WThemeApi.getApi().getTopRecommendedWallpapers(category, noType, new WallpapersListRequest(installedPackages(context)))
                .doOnNext(wallpapers -> WallpaperStore.getInstance().saveBestWallpapers(context, wallpapers));
    }

    /** The package names of the wallpapers unpacked under downloadedThemes/. */
    private static List<String> installedPackages(Context context) {
        // The shared repository gets the context before its fetch is triggered; the package names
        // are then read from AppManagerWallpapers.
        WallpapersRepository.get().setContext(context);
        WallpapersRepository.get().fetchInstalledApps("best wallpapers");
        return AppManagerWallpapers.installedApps(context);
    }
}
