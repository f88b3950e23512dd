/*
 * Holds one process-wide set of ad loaders, all built together on the first request: a buffered
 * native loader fed with the enabled waterfall groups from the ad config, a rewarded loader and an
 * interstitial loader. Callers fetch the singleton with any context and reach each loader through
 * its getter, so every screen shares the same loaders and their loaded ads.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.R;

import java.util.ArrayList;

/**
 * The app's shared ad loaders: the buffered native ads of the sheets (on the configured
 * waterfalls), the rewarded ad that unlocks content and the non-startup interstitial.
 */
public final class MainAdsLoader {
    private static MainAdsLoader instance;

    private final AdmobNativeBufferedLoader nativeLoader;
    private final AdmobRewardedLoader rewardedLoader;
    private final AdmobInterstitialLoader interstitialLoader;

    private MainAdsLoader(Context context) {
        // The waterfall groups are read once, here, so the loader uses whatever the config held
        // when the singleton was first built.
        nativeLoader = AdmobNativeBufferedLoader.newBuilder(context)
                .setAdUnitId("admob_native_main")
                .setMaxCount(1)
                .setWaterfalls(new ArrayList<>(AdConfigHelper.getWaterfallCountryConfig()
                        .getEnabledWaterfallGroups().values()))
                .build();
        rewardedLoader = new AdmobRewardedLoader(context, context.getString(R.string.admob_rewarded_unlock), true);
        interstitialLoader = new AdmobInterstitialLoader(context,
                context.getString(R.string.admob_interstitial_nonstartup), "admob_interstitial_nonstartup",
                true, AdAnalyticsParams.DEFAULT);
    }

    /**
     * Built once per process with the application context.
     */
    public static synchronized MainAdsLoader getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton doesn't hold on to the calling
            // activity; later calls ignore their context argument.
            instance = new MainAdsLoader(context.getApplicationContext());
        }
        return instance;
    }

    public AdmobNativeBufferedLoader getNativeLoader() {
        return nativeLoader;
    }

    public AdmobRewardedLoader getRewardedLoader() {
        return rewardedLoader;
    }

    public AdmobInterstitialLoader getInterstitialLoader() {
        return interstitialLoader;
    }
}
