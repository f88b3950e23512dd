/*
 * download either reports SUCCESS at once for a theme already unpacked or starts
 * DownloadPackageService with a new status handler, and onStatus turns that handler's status
 * bundles into Results on a BehaviorSubject. Only one handler is kept; it is unregistered before a
 * new download and on success or error. On success the installed apps are fetched again before
 * SUCCESS is sent, so listeners reacting to SUCCESS come after that refresh has started. Results
 * are sent on whatever thread the handler calls back on.
 */
package com.privolor.keyboard.utils;

import android.content.Context;
import android.os.Bundle;

import com.privolor.keyboard.AppDiskManager;
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.io.File;

/**
 * Downloads a keyboard theme's package (the keyboard resource CDN's shortname.zip) through
 * DownloadPackageService into the folder of downloaded themes that AppDiskManager lists
 * (downloadedKeyboards/shortname), and reports its progress as Results. Once unpacked, the
 * installed themes are listed again, so the new theme can be selected.
 */
public class ThemeDownloadHelper {

    /**
     * Relative to AppDiskManager's base dir, with the trailing slash kept.
     */
    public static final String DOWNLOADED_THEMES_DIR = "downloadedKeyboards/";

    public enum Status {IN_PROGRESS, SUCCESS, ERROR}

    public static class Result {
        public final Status status;
        /**
         * Percent from 0 to 100: 0 at start and on error, 100 on success, the service's value in
         * between.
         */
        public final int progress;

        Result(Status status, int progress) {
            this.status = status;
            this.progress = progress;
        }
    }

    private final Context context;
    /** Keeps the latest result, so a subscriber that comes after the start still gets it. */
    private final BehaviorSubject<Result> results = BehaviorSubject.create();
    private DownloadPackageService.DownloadStateHandler handler;

    public ThemeDownloadHelper(Context context) {
        // The application context is kept, so a helper held longer than an Activity does not keep
        // it alive.
        this.context = context.getApplicationContext();
    }

    public Observable<Result> observeResults() {
        return results;
    }

    /**
     * Starts the download of the theme; unless force is set, a theme already unpacked answers
     * SUCCESS at once.
     */
    public void download(String shortName, boolean force) {
        File themeDir = new File(AppDiskManager.getBaseDir(context, DOWNLOADED_THEMES_DIR), shortName);
        // A present resources.json in the theme's folder counts as an unpacked theme; force skips
        // this check and downloads again.
        if (!force && new File(themeDir, "resources.json").isFile()) {
            results.onNext(new Result(Status.SUCCESS, 100));
            return;
        }
        // Drops the handler of any earlier download, so its statuses no longer reach this subject.
        unregister();
        // The handler exists before the download is started, so no early status is missed.
        handler = new DownloadPackageService.DownloadStateHandler(context, shortName, this::onStatus);
        results.onNext(new Result(Status.IN_PROGRESS, 0));
        DownloadPackageService.doStartDownload(context, shortName, AppSettings.getKeyboardResCdn(context),
                themeDir.getParent(), null);
    }

    private void onStatus(Bundle status) {
        // String.valueOf turns a missing status into the text "null", which matches no case and is
        // ignored rather than failing the switch.
        switch (String.valueOf(status.getString("package_status"))) {
            case "download_progress":
                results.onNext(new Result(Status.IN_PROGRESS, status.getInt("package_progress")));
                break;
            case "zip_success":
                unregister();
                InstalledAppRepository.getInstance().fetchInstalledApps("theme downloaded");
                results.onNext(new Result(Status.SUCCESS, 100));
                break;
            case "download_error":
                unregister();
                results.onNext(new Result(Status.ERROR, 0));
                break;
            // Other statuses leave the handler registered and send nothing.
            default:
                break;
        }
    }

    private void unregister() {
        // A second call, or a call before any download, does nothing.
        if (handler != null) {
            handler.unregister(context);
            handler = null;
        }
    }
}
