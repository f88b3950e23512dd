/*
 * Queues each job on one background thread, so runs never overlap and execute in the order they
 * were queued.
 */
package com.privolor.keyboard.theme.supercolor.helper.stats;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The install-count job queued after an ad click: it compares the number of installed apps with
 * the count saved at the first click and reports a rise as installs that followed ad clicks.
 */
public final class StatisticsWorker {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private StatisticsWorker() {
    }

    public static void enqueue(Context context) {
        // The application context is captured so a queued job doesn't keep an activity alive.
        Context appContext = context.getApplicationContext();
        executor.execute(() -> run(appContext));
    }

    private static void run(Context context) {
        // Every run is counted, whether or not it finds new apps.
        ThemeSettings.setInstallCountJobTotalRuns(context, ThemeSettings.getInstallCountJobTotalRuns(context) + 1);
        int prevCount = ThemeSettings.getPrevInstallCount(context);
        int currCount = context.getPackageManager().getInstalledApplications(0).size();
        // No count saved yet means there is nothing to compare with.
        if (prevCount > 0 && currCount > prevCount) {
            // Example: with 120 apps saved and 123 installed now, the event reports 3 and 123
            // becomes the new baseline; a drop leaves the saved count unchanged.
            Bundle params = new Bundle();
            params.putInt("count", currCount - prevCount);
            FirebaseAnalytics.getInstance(context).logEvent("install_after_ad_click", params);
            ThemeSettings.setPrevInstallCount(context, currCount);
        }
    }
}
