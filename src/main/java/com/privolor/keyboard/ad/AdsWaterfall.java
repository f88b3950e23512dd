package com.privolor.keyboard.ad;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Walks an ordered list of providers one at a time; currentIndex is -1 before the first load.
 */
public class AdsWaterfall {
    private int currentIndex;
    private List providers;

    public AdsWaterfall() {
        reset();
    }

    public void setProviders(List providers) {
        if (providers == null) {
            return;
        }

        // Copies the list so later changes made by the caller do not affect the walk; a null list
        // leaves the current one in place.
        this.providers = new ArrayList(providers);
    }

    public void reset() {
        currentIndex = -1;
    }

    public void loadNextProvider() {
        if (providers == null) {
            Log.d("AdsWaterfall", "No providers in waterfall.");
            return;
        }

        // Stops advancing at the last provider, so once all are used up each call retries the last
        // one.
        if (currentIndex + 1 < providers.size()) {
            currentIndex += 1;
        }

        if (currentIndex < 0 || currentIndex >= providers.size()) {
            Log.d("AdsWaterfall", "No more providers to load ads from.");
            return;
        }

        AdProvider adProvider = (AdProvider) providers.get(currentIndex);

        if (adProvider == null) {
            Log.w("AdsWaterfall", "Provider missing. Abort.");
            return;
        }

        // A disabled or failing provider ends the walk here instead of moving on to the next one.
        if (!adProvider.isEnabled()) {
            Log.d("AdsWaterfall", "Provider disabled. Skipping.");
            return;
        }

        if (adProvider.hasTooManyErrors()) {
            Log.d("AdsWaterfall", "Provider has too many retry errors. Skipping.");
            return;
        }

        adProvider.load();
    }

    public AdProvider getCurrentProvider() {
        if (providers == null) {
            return null;
        }
        if (currentIndex < 0 || currentIndex >= providers.size()) {
            return null;
        }

        return (AdProvider) providers.get(currentIndex);
    }
}
