/*
 * Runs each download on a shared cached thread pool with one OkHttp client: the zip goes to a temp
 * file, is unpacked into targetDir/name, then deleted. The running map, under its own lock, holds
 * one Call per name, so a second request for a name is refused until the first ends or is
 * cancelled. Every status is posted to the main thread, where the handlers then registered for the
 * name receive it in registration order.
 */
package com.privolor.livewallpaper.inappcontent;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.privolor.keyboard.IOnResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads content packages (zip files) and unpacks each into targetDir/name, one download a name
 * at a time. Its progress reaches the DownloadStateHandlers registered for the name, on the main
 * thread, as status bundles: "package_status" is download_started, download_progress (with
 * "package_progress", 0-100), download_success, zip_success, or download_error (with "key_error");
 * a request for a name already downloading answers download_started with "package_duplicate".
 */
public class DownloadPackageService {
    private static final String TAG = "DownloadPackageService";
    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Keyed by name; an entry lives from the request until the worker's finally block or a cancel
     * removes it.
     */
    private static final Map<String, Call> running = new HashMap<>();
    /**
     * Per-name handler lists; a list stays in the map, possibly empty, after its handlers
     * unregister.
     */
    private static final Map<String, List<DownloadStateHandler>> handlers = new HashMap<>();

    /** Downloads baseUrl + name + ".zip". */
    public static void doStartDownload(Context context, String name, String baseUrl, String targetDir, String extra) {
        doStartDownloadWithFullUrl(context, name, baseUrl + name + ".zip", targetDir, extra);
    }

    public static void doStartDownloadWithFullUrl(Context context, String name, String url, String targetDir, String extra) {
        Call call;
        synchronized (running) {
            // A duplicate gets download_started with package_duplicate set and starts nothing; the
            // running download goes on, and its handlers keep receiving its statuses.
            if (running.containsKey(name)) {
                Bundle status = status("download_started");
                status.putBoolean("package_duplicate", true);
                post(name, status);
                return;
            }
            // The call is created and recorded under the lock, so two threads asking for the same
            // name at once can't both start.
            call = client.newCall(new Request.Builder().url(url).build());
            running.put(name, call);
        }
        post(name, status("download_started"));
        executor.execute(() -> {
            try {
                File zip = download(name, call);
                post(name, status("download_success"));
                unzip(zip, new File(targetDir, name));
                zip.delete();
                post(name, status("zip_success"));
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download " + url, e);
                Bundle status = status("download_error");
                status.putString("key_error", String.valueOf(e.getMessage()));
                post(name, status);
            } finally {
                synchronized (running) {
                    // Removes the entry only if it is still this call's, so it does not drop a
                    // newer download of the same name started after a cancel.
                    if (running.get(name) == call) {
                        running.remove(name);
                    }
                }
            }
        });
    }

    public static void doCancelDownload(Context context, String name) {
        synchronized (running) {
            // Removing the entry first lets a new download of the name start at once; the
            // cancelled worker then fails and posts download_error.
            Call call = running.remove(name);
            if (call != null) {
                call.cancel();
            }
        }
    }

    private static File download(String name, Call call) throws IOException {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body becomes an IOException carrying the status code.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File zip = File.createTempFile("package", ".zip");
            long total = body.contentLength();
            long done = 0;
            int reported = -1;
            byte[] buffer = new byte[16384];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(zip)) {
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // With an unknown length (contentLength -1), progress stays 0; otherwise,
                    // after 16384 of 200000 bytes it is 1638400 / 200000 = 8.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the whole percentage changes, so at most 101 progress
                    // statuses are sent however small the reads.
                    if (progress != reported) {
                        reported = progress;
                        Bundle status = status("download_progress");
                        status.putInt("package_progress", progress);
                        post(name, status);
                    }
                }
            }
            return zip;
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        // The trailing separator stops a sibling folder such as name2 from passing the prefix test
        // for name.
        String root = dir.getCanonicalPath() + File.separator;
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            byte[] buffer = new byte[16384];
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                // An entry such as ../x resolves outside the folder and fails the whole unpack.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("entry outside the package: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private static Bundle status(String status) {
        Bundle bundle = new Bundle();
        bundle.putString("package_status", status);
        return bundle;
    }

    private static void post(String name, Bundle status) {
        main.post(() -> {
            List<DownloadStateHandler> listeners;
            synchronized (handlers) {
                // Copies the list under the lock, so a handler can register or unregister during
                // delivery without disturbing the loop.
                listeners = new ArrayList<>(handlers.containsKey(name) ? handlers.get(name) : new ArrayList<>());
            }
            for (DownloadStateHandler handler : listeners) {
                handler.listener.finish(status);
            }
        });
    }

    /**
     * Receives the status bundles of one name's downloads until it is unregistered.
     */
    public static class DownloadStateHandler {
        private String name;
        private IOnResult<Bundle> listener;

        public DownloadStateHandler() {}

        public DownloadStateHandler(Context context, String name, IOnResult<Bundle> listener) {
            init(context, name, listener);
        }

        /**
         * Calling init twice registers the handler twice; a status posted before registration but
         * not yet delivered still reaches it.
         */
        public void init(Context context, String name, IOnResult<Bundle> listener) {
            this.name = name;
            this.listener = listener;
            synchronized (handlers) {
                if (!handlers.containsKey(name)) {
                    handlers.put(name, new ArrayList<>());
                }
                handlers.get(name).add(this);
            }
        }

        /**
         * Statuses already queued on the main thread but not yet delivered are no longer sent to
         * this handler.
         */
        public void unregister(Context context) {
            synchronized (handlers) {
                List<DownloadStateHandler> list = handlers.get(name);
                if (list != null) {
                    list.remove(this);
                }
            }
        }
    }
}
