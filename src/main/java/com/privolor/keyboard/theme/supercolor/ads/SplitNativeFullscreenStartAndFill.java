/*
 * Reads the split flag from the ad config once per process, on the first getInstance call, and
 * keeps it; a config fetched later doesn't change enabled until the process restarts.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The split test of the native full-screen ad on start; its side comes from the ad config.
 */
public final class SplitNativeFullscreenStartAndFill {
    private static SplitNativeFullscreenStartAndFill instance;

    public final boolean enabled;

    private SplitNativeFullscreenStartAndFill(boolean enabled) {
        this.enabled = enabled;
    }

    public static synchronized SplitNativeFullscreenStartAndFill getInstance() {
        if (instance == null) {
            instance = new SplitNativeFullscreenStartAndFill(
                    AdConfigHelper.getBoolean("split_native_fullscreen_start_and_fill"));
        }
        return instance;
    }
}
