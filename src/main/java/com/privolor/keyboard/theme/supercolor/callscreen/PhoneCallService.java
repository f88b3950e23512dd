/*
 * A started, sticky service that registers a receiver for phone-state broadcasts in onCreate and
 * removes it in onDestroy. A RINGING state makes showOverlay check the call-screen settings, the
 * theme folder on disk and the overlay permission, then inflate the overlay layout with the
 * theme's background image and the incoming number and add it as a full-screen window; every other
 * state removes that window. The overlay field is the shared state: it is set only after addView
 * returns and cleared on removal, so at most one overlay exists at a time.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

import java.io.File;

/**
 * Shows the chosen call-screen theme while a call rings: it listens for the phone's call state
 * (the phone-state broadcast) and, on RINGING, puts the theme's background (background.png of its
 * downloaded folder under callerThemes/) with the caller's number over other apps; any other state
 * removes it. Nothing shows while call screens are off, with no theme chosen or when the theme's
 * folder is not on disk.
 */
public class PhoneCallService extends Service {
    private static final String TAG = "PhoneCallService";
    static final String BACKGROUND_FILE = "background.png";

    private View overlay;

    /**
     * A receiver registered this way runs on the main thread, so overlay is never touched from two
     * threads.
     */
    private final BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                // The number extra may be absent; null then reaches setText and the number field
                // shows nothing.
                showOverlay(intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
            } else {
                removeOverlay();
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, PhoneCallService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Exported, because the phone-state broadcast comes from the system, outside the app.
        ContextCompat.registerReceiver(this, callStateReceiver,
                new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, and onCreate
        // then registers the receiver again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callStateReceiver);
        // Removes an overlay still shown when the service stops, so the window isn't left
        // attached.
        removeOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showOverlay(String number) {
        String theme = CallerSettings.getCallscreenTheme(this);
        // A repeated RINGING broadcast while the overlay is up is ignored because overlay is
        // already set.
        if (overlay != null || !CallerSettings.isCallscreenEnabled(this) || theme == null
                || !WallpaperDiskManager.callerThemeExists(this, theme)) {
            return;
        }
        // From API 23 the user must grant drawing over other apps in settings, and adding the
        // window without it would throw, so the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            Log.w(TAG, "no permission to draw over other apps");
            return;
        }
        // Example: theme "neon" resolves to neon/background.png under the directory getAppsDir
        // returns for callerThemes/.
        File background = new File(WallpaperDiskManager.getAppsDir(this, "callerThemes/"), theme + "/" + BACKGROUND_FILE);
        // Inflated with no parent because the window manager, not a view group, becomes its
        // parent.
        View view = LayoutInflater.from(this).inflate(R.layout.callscreen_overlay, null);
        ((ImageView) view.findViewById(R.id.callscreen_background)).setImageBitmap(BitmapFactory.decodeFile(background.getPath()));
        ((TextView) view.findViewById(R.id.callscreen_number)).setText(number);

        // From API 26 apps must use TYPE_APPLICATION_OVERLAY for such windows; TYPE_PHONE serves
        // older releases.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touchable: the phone's own call screen keeps its answer controls.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(view, params);
        // Set only after addView returns, so a failed add leaves no stale reference for
        // removeOverlay.
        overlay = view;
    }

    private void removeOverlay() {
        if (overlay != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
    }
}
