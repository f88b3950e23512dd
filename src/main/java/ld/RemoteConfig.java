/*
 * Reads both values from the build's resources rather than fetching them, so every call in a given
 * configuration returns the same answer.
 */
package ld;

import android.content.Context;

import live.wallpaper.widgets3d.R;

/**
 * The carousel experiment's settings: whether it runs and the variant this install is in. The
 * values are the build's defaults (R.bool.carousel_experiment_enabled, R.string.carousel_variant).
 */
public final class RemoteConfig {
    private RemoteConfig() {}

    public static boolean isCarouselExperimentEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.carousel_experiment_enabled);
    }

    public static String getCarouselVariant(Context context) {
        return context.getString(R.string.carousel_variant);
    }
}
