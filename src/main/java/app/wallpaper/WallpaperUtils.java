/*
 * Static helpers for wallpaper packages. Two methods wrap a download in an Observable of
 * DownloadStatus items, and the rest check whether a package is on disk, whether its bundle
 * version is recent enough, and whether a wallpaper is accessible. On each subscription a new
 * DownloadStateHandler is registered with a listener bound to that subscription's emitter, and
 * then the download service is started. That listener completes the stream and unregisters the
 * handler on success or error.
 */
package app.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.LiveWallpaperConfig;
import com.privolor.livewallpaper.data.LiveWallpaperConfigReader;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import java.io.File;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import com.privolor.keyboard.theme.utils.StringUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;

import com.privolor.keyboard.IOnResult;

public abstract class WallpaperUtils {

    /**
     * The application context is captured, so the handler and service calls keep no reference to
     * the caller's context.
     */
    public static Observable downloadVfxPackage(Context context, String packageName, String vfxRelativePath, String vfxFullUrl) {
        final Context appContext = context.getApplicationContext();
        return Observable.create(em -> startVfxDownload(appContext, packageName, vfxRelativePath, vfxFullUrl, em));
    }

    public static Observable downloadThemePackage(Context context, String packageName, String pathRelative) {
        // Observable.create is lazy: nothing downloads until subscription, and each subscriber
        // starts its own download.
        return Observable.create(em -> startThemeDownload(context, packageName, pathRelative, em));
    }

    public static boolean isPackageDownloaded(Context context, String packageName) {
        // Looks for filesDir/downloads/<packageName>; exists() is true whether that path is a file
        // or a directory.
        File local = new File(context.getFilesDir(), "downloads" + File.separator + packageName);
        return local.exists();
    }

    public static boolean isBundleVersionCorrect(String dir) {
        LiveWallpaperConfig lwc = LiveWallpaperConfigReader.read(new File(dir, "config.json"));
        try {
            // Example: "3" or "4" passes and "2" fails, while "", null or "v3" throws
            // NumberFormatException and yields false.
            return Integer.parseInt(lwc.bundleVersion) >= 3;
        } catch (NumberFormatException e) {
            Log.e("WallpaperUtils", "isBundleVersionCorrect", e);
            return false;
        }
    }

    public static boolean hasAccess(LiveWallpaper wallpaper) {
        // Premium features grant access before the package name is looked at.
        if (wallpaper.hasPremiumFeatures()) {
            return true;
        }
        if (StringUtils.isEmpty(wallpaper.packageName)) {
            return false;
        }
        // These packages are always treated as having access.
        return wallpaper.packageName.contains("testpipes") || wallpaper.packageName.contains("steampunkpipeslivewallpaper3dv2");
    }

    /**
     * Same status handling as DownloadStatusListener but without logging; only theme downloads use
     * it.
     */
    private static class DownloadStatusReceiver implements IOnResult {

        private final Context context;
        private final DownloadPackageService.DownloadStateHandler handler;
        private final ObservableEmitter emitter;

        DownloadStatusReceiver(Context context, DownloadPackageService.DownloadStateHandler handler, ObservableEmitter emitter) {
            this.context = context;
            this.handler = handler;
            this.emitter = emitter;
        }

        public void handleStatus(Bundle bundle) {
            String status = bundle.getString("package_status", "");
            switch (status) {
                case "download_progress":
                    int progress = bundle.getInt("package_progress");
                    if (!emitter.isDisposed()) emitter.onNext(DownloadStatus.progress(progress));
                    break;
                case "zip_success":
                    if (!emitter.isDisposed()) {
                        emitter.onNext(DownloadStatus.success());
                        emitter.onComplete();
                    }
                    handler.unregister(context);
                    break;
                case "download_error":
                    if (!emitter.isDisposed()) {
                        String error = bundle.getString("key_error", "");
                        emitter.onNext(DownloadStatus.error(error));
                        emitter.onComplete();
                    }
                    handler.unregister(context);
                    break;
            }
        }

        @Override
        public void finish(Object result) {
            handleStatus((Bundle) result);
        }
    }

    private static void startVfxDownload(Context context, String packageName, String vfxRelativePath, String vfxFullUrl, ObservableEmitter emitter) {
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler();
        // Handler and listener refer to each other so the listener can unregister the handler once
        // the download ends.
        handler.init(context, packageName, new DownloadStatusListener(packageName, emitter, handler, context));
        DownloadPackageService.doStartDownloadWithFullUrl(
                context,
                packageName,
                vfxFullUrl,
                new File(context.getFilesDir(), "downloads" + File.separator + "vfx" + File.separator + vfxRelativePath).getAbsolutePath(),
                null);
    }

    private static void startThemeDownload(Context context, String packageName, String pathRelative, ObservableEmitter emitter) {
        DownloadPackageService.DownloadStateHandler handler = new DownloadPackageService.DownloadStateHandler();
        // The handler is registered with the application context, while the download call below
        // receives the caller's context.
        Context appContext = context.getApplicationContext();
        handler.init(appContext, packageName, new DownloadStatusReceiver(appContext, handler, emitter));
        DownloadPackageService.doStartDownloadWithFullUrl(
                context,
                packageName,
                AppSettings.getCdnUrl(context) + pathRelative,
                WallpaperDiskManager.getAppsDir(context, "downloadedThemes/").getAbsolutePath(),
                null);
    }
}
