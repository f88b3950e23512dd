/*
 * initViews shows a status text and posts the clean step, so the text is drawn before the work
 * runs on the UI thread. clean ends the background processes of every non-system app except this
 * one, reads free memory before and after, and reports both. The static cleanFinished flag is
 * false from initViews until clean ends.
 */
package com.privolor.keyboard.ui.widget;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import live.wallpaper.widgets3d.R;

/**
 * The cleaner panel: it ends the background processes of the other installed apps and shows how
 * much memory is free before and after. cleanFinished tells QuickAppsLayout that a touch may
 * close it.
 */
public class CleanerLayout extends LinearLayout {
    /**
     * Static, so it is shared by every instance; initViews clears it and clean sets it at the end.
     */
    public static boolean cleanFinished;

    private final int layoutHeight;
    private TextView status;

    public CleanerLayout(Context context, int height, int width) {
        super(context);
        this.layoutHeight = height;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(getResources().getColor(R.color.quick_panel_bg));
    }

    public void initViews() {
        cleanFinished = false;
        status = new TextView(getContext());
        status.setGravity(Gravity.CENTER);
        status.setTextColor(getResources().getColor(R.color.quick_panel_text));
        // The minimum height keeps the panel at the height it was given even while the status is a
        // single short line.
        status.setMinHeight(layoutHeight);
        status.setText(R.string.cleaner_cleaning);
        addView(status, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Posting defers the clean until after this pass, so the cleaning text can show before the
        // UI thread is busy.
        post(this::clean);
    }

    private void clean() {
        final ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final long before = availableMb(am);
        for (ApplicationInfo app : getContext().getPackageManager().getInstalledApplications(0)) {
            // System apps and this app's own package are left alone.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(getContext().getPackageName())) {
                am.killBackgroundProcesses(app.packageName);
            }
        }
        final long after = availableMb(am);
        // The freed amount is clamped at zero: before 900 and after 1000 shows 100 freed, but
        // before 1000 and after 980 shows 0 rather than -20.
        status.setText(getResources().getString(R.string.cleaner_done, Math.max(0, after - before), after));
        cleanFinished = true;
    }

    private static long availableMb(ActivityManager am) {
        final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Integer division turns bytes into whole MiB, rounding down; 1610612736 bytes gives 1536.
        return info.availMem / (1024 * 1024);
    }
}
