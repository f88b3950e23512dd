/*
 * Immutable status values built only through the three factories, so each one is in exactly one
 * state: downloading (progress set), completed (progress 100) or failed (progress 0, error set).
 */
package app.wallpaper;

/**
 * One step of a package download as WallpaperUtils emits it: progress (0-100), success, or an
 * error with its message.
 */
public class DownloadStatus {
    public final int progress;
    public final boolean success;
    public final String error;

    private DownloadStatus(int progress, boolean success, String error) {
        this.progress = progress;
        this.success = success;
        this.error = error;
    }

    public static DownloadStatus progress(int progress) {
        return new DownloadStatus(progress, false, null);
    }

    public static DownloadStatus success() {
        return new DownloadStatus(100, true, null);
    }

    public static DownloadStatus error(String error) {
        return new DownloadStatus(0, false, error);
    }

    public boolean isError() {
        return error != null;
    }

    public boolean isCompleted() {
        return success;
    }

    /**
     * isDownloading is true for every progress(n) value, including progress(100); only success()
     * makes isCompleted true.
     */
    public boolean isDownloading() {
        return !success && error == null;
    }
}
