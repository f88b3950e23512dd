/*
 * While the service runs, a primary-clip listener feeds each copied text into the static history,
 * which ClipboardLayout also fills and reads. remember keeps the list newest first, without
 * duplicates or empty strings, and at most MAX_ITEMS long. On Android O and later the service runs
 * in the foreground under a minimum-importance notification channel.
 */
package com.privolor.keyboard.ui.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The clipboard service the quick options bar starts: while it runs, it keeps the texts copied in
 * any app (newest first), which the clipboard panel lists.
 */
public class CopyService extends Service {
    static final int MAX_ITEMS = 10;
    private static final String CHANNEL = "clipboard";
    /**
     * Static, so it outlives the service and is shared with ClipboardLayout; index 0 is the newest
     * text.
     */
    static final List<String> history = new ArrayList<>();

    private ClipboardManager clipboard;
    /**
     * Only the first item of a clip is kept, turned into text by coerceToText.
     */
    private final ClipboardManager.OnPrimaryClipChangedListener listener = () -> {
        final ClipData clip = clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            remember(clip.getItemAt(0).coerceToText(this).toString());
        }
    };

    /**
     * Example: with ten texts and "b" at index 5, remember("b") moves it to index 0;
     * remember("new") inserts at 0 and drops the one at index 10, the oldest, keeping ten.
     */
    static synchronized void remember(String text) {
        if (text.isEmpty()) return;
        // Removing an equal text first means a repeated copy moves to the top instead of appearing
        // twice.
        history.remove(text);
        history.add(0, text);
        if (history.size() > MAX_ITEMS) history.remove(MAX_ITEMS);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The listener stays registered for the service's whole life and is removed in onDestroy.
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Below Android O no channel or foreground notification is made and the service runs as an
        // ordinary started service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.clipboard_channel), NotificationManager.IMPORTANCE_MIN));
            startForeground(1, new Notification.Builder(this, CHANNEL)
                    .setSmallIcon(R.drawable.clipboard_icon_qob)
                    .setContentTitle(getString(R.string.clipboard_channel)).build());
        }
        // START_STICKY asks the system to recreate the service after it is killed, which registers
        // the listener again in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }
}
