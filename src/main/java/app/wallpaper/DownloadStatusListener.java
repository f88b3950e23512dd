/*
 * Turns status bundles from a download state handler into DownloadStatus items on an RxJava
 * emitter and logs each one. Progress is passed on as it arrives. Success or error emits one last
 * item, completes the stream and unregisters the handler. The emitter is checked for disposal
 * before each emission, but unregistering does not depend on it.
 */
package app.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.ObservableEmitter;

import com.privolor.keyboard.IOnResult;

class DownloadStatusListener implements IOnResult {

    private final DownloadPackageService.DownloadStateHandler handler;
    private final ObservableEmitter emitter;
    private final Context context;
    private final String packageName;

    DownloadStatusListener(String packageName, ObservableEmitter emitter, DownloadPackageService.DownloadStateHandler handler, Context context) {
        this.packageName = packageName;
        this.emitter = emitter;
        this.handler = handler;
        this.context = context;
    }

    public void handleStatus(Bundle bundle) {
        // A missing status becomes the empty string, which matches no case, so that bundle is only
        // logged.
        String status = bundle.getString("package_status", "");
        Log.d("WallpaperUtils", "received status " + status + " for " + packageName + " ref " + this);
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
                // Runs even when the subscriber has already disposed, so the handler is released
                // on every terminal status.
                handler.unregister(context);
                break;
            case "download_error":
                if (!emitter.isDisposed()) {
                    // A missing error text becomes the empty string rather than null.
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
        // Handler callbacks arrive here, and a result that is not a Bundle throws
        // ClassCastException.
        handleStatus((Bundle) result);
    }
}
