package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Generic listener to use across different ad categories
 */
public interface AdListener {
    /**
     * Callbacks shared by all ad formats.
     */
    void onAdLoaded();

    void onError();

    void onAdClosed();
}
