package com.privolor.keyboard.ad;

import android.content.Context;

// Loads the tab native ads while the context is still alive, otherwise runs the next queued task.
class AdManager$1 implements Runnable {
    AdManager adManager;

    @Override
    public void run() {
        // Reads the weak reference twice; if the context is collected between the two reads,
        // loadTabNativeAds receives null.
        if (AdManager.contextRefOf(adManager).get() != null)
            AdManager.admobAdsOf(adManager).loadTabNativeAds(AdManager.contextRefOf(adManager).get());
        else
            AdManager.runNextTaskOf(adManager);
    }
}
