/*
 * Base class for one ad source in a waterfall. A subclass loads ads, and each load failure adds to
 * an error count and asks the waterfall to try its next provider.
 */
package com.privolor.keyboard.ad;

import android.util.Log;
import android.view.View;

public abstract class AdProvider {

    private AdsWaterfall waterfall;
    private int loadErrorCount;

    public abstract boolean isEnabled();

    public boolean hasTooManyErrors() {
        // True after two failed loads; the count is never reset here.
        return loadErrorCount >= 2;
    }

    public abstract void load();

    public void loadNext() {
        if (waterfall == null) {
            Log.d("AdProvider", "loadNext - No ad providers. Skip loading ads.");
            return;
        }
        waterfall.loadNextProvider();
    }

    protected void onLoadError() {
        loadErrorCount += 1;
        Log.d("AdProvider", "onLoadError - loadErrors " + loadErrorCount);

        loadNext();
    }

    public AdProvider(AdsWaterfall waterfall) {
        this.waterfall = waterfall;
    }

    public abstract AdViewAdapter createAdView();

    public static interface AdViewAdapter {
        public void show();

        public void setView(View view);
    }
}
