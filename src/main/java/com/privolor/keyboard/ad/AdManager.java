/*
 * Holds one shared ad coordinator that owns the AdmobAds loader, receives every ad lifecycle
 * callback from it, logs each one as an analytics event and forwards it to an optional outer
 * callback. The first getInstance(context) call runs init, which keeps the context weakly, builds
 * AdmobAds with this manager as its callback and queues a task that loads the tab native ads right
 * away. A one-shot pendingAction runs when the next ad closes, and interstitialShownCount grows
 * with each interstitial shown. Ad-free status is read from multiprocess preferences once and then
 * cached.
 */
package com.privolor.keyboard.ad;

import android.content.Context;
import android.os.Bundle;

import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.livewallpaper.util.Config;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class AdManager implements AdCallback {

    /**
     * Created on the first getInstance call and reused for as long as the class stays loaded.
     */
    private static AdManager instance;

    public static class AdStatusChanged {
    }

    /**
     * Runnables run one at a time by runNextTask; init fills it with the tab native ad task.
     */
    private Queue taskQueue;
    /**
     * Weak so the static singleton does not keep the context alive; the queued task checks it
     * before loading.
     */
    private WeakReference<Context> contextRef;
    private AdmobAds admobAds;

    /**
     * Optional outer listener; each AdCallback method forwards to it after logging, but only when
     * it is non-null.
     */
    AdCallback callback;

    private Map extras;

    private String[][] adIdGrid = new String[6][3];
    private String[][] adLabelGrid = new String[6][3];
    public int interstitialShownCount;
    /**
     * Null until isAdFree first reads the preference; the boxed type marks the value as not yet
     * read.
     */
    private Boolean adFree;

    /**
     * Runs on the next onAdClosed and is then cleared.
     */
    private Runnable pendingAction;

    private AdManager() {
        extras = new HashMap();
    }

    // Package-level access used by LoadTabNativeAdsTask.
    static AdmobAds admobAdsOf(AdManager manager) {
        return manager.admobAds;
    }

    static WeakReference<Context> contextRefOf(AdManager manager) {
        return manager.contextRef;
    }

    static void runNextTaskOf(AdManager manager) {
        manager.runNextTask();
    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Unlike the no-argument form, this also initialises the manager while AdmobAds has not been
     * built, so the first call with a context starts the tab ad load.
     */
    public static AdManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new AdManager();
        }
        if (instance.admobAds == null) {
            instance.init(ctx);
        }
        return instance;
    }


    /**
     * Uses the no-argument getInstance, so checking does not start any loading; ads show only when
     * the ADS config flag is on and the user is not ad-free.
     */
    public static boolean shouldShowAds(Context ctx) {
        return Config.ADS.isEnabled() && !getInstance().isAdFree(ctx);
    }

    /**
     * Takes the head of the queue and runs it; does nothing before init or when the queue is
     * empty. Called by init, and by LoadTabNativeAdsTask when its context is gone.
     */
    private void runNextTask() {
        if (taskQueue == null) {
            return;
        }

        Runnable task = (Runnable) taskQueue.poll();
        if (task == null) {
            return;
        }

        task.run();
    }

    @Override
    public void onAdShown(AdType adType, String adProvider, String adId) {
        Bundle bundle = new Bundle();
        // interstitialAd maps to "interstitial" and every other type, bannerAd included, maps to
        // "nativead"; all five callbacks use the same mapping.
        bundle.putString("AD_Type",adType.equals(AdType.interstitialAd)?"interstitial":"nativead");
        bundle.putString("provider",adProvider);
        bundle.putString("label",adId);
        AnalyticsEvent.sendEventWithParams("Ad_Shows", bundle);

        if (callback != null) {
            callback.onAdShown(adType, adProvider, adId);
        }

        // Only interstitials are counted; other types fall through the switch.
        switch (adType) {
            case interstitialAd:
                interstitialShownCount += 1;
                break;
        }
    }

    @Override
    public void onAdLoaded(AdType adType, String adProvider, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("AD_Type",adType.equals(AdType.interstitialAd)?"interstitial":"nativead");
        bundle.putString("provider",adProvider);
        bundle.putString("label",adId);
        AnalyticsEvent.sendEventWithParams("Ad_Load", bundle);

        if (callback != null) {
            callback.onAdLoaded(adType, adProvider, adId);
        }
    }

    @Override
    public void onAdClosed(AdType adType, String adProvider, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("AD_Type",adType.equals(AdType.interstitialAd)?"interstitial":"nativead");
        bundle.putString("provider",adProvider);
        bundle.putString("label",adId);
        AnalyticsEvent.sendEventWithParams("Ad_Close", bundle);

        if (callback != null) {
            callback.onAdClosed(adType, adProvider, adId);
        }

        // The action runs before the field is cleared, so it fires once, and any action it sets
        // during its own run is cleared as well.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }


    @Override
    public void onAdRequested(AdType adType, String adProvider, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("AD_Type",adType.equals(AdType.interstitialAd)?"interstitial":"nativead");
        bundle.putString("provider",adProvider);
        bundle.putString("label",adId);
        AnalyticsEvent.sendEventWithParams("Ad_Request", bundle);

        if (callback != null) {
            callback.onAdRequested(adType, adProvider, adId);
        }
    }

    @Override
    public void onAdError(AdType adType, String adProvider, int errorCode, String adId) {
        Bundle bundle = new Bundle();
        bundle.putString("AD_Type",adType.equals(AdType.interstitialAd)?"interstitial":"nativead");
        bundle.putString("provider",adProvider);
        bundle.putString("label",adId);
        // Only the error event carries the provider's error code.
        bundle.putInt("errorCode",errorCode);
        AnalyticsEvent.sendEventWithParams("Ad_Error", bundle);

        if (callback != null) {
            callback.onAdError(adType, adProvider, errorCode, adId);
        }
    }

    public AdmobAds getAdmobAds() {
        return admobAds;
    }

    public FacebookAds getFacebookAds() {
        return null;
    }


/**
 * Calling init again replaces the context, the AdmobAds instance with its stored native ads, and
 * the queue, and it starts another tab load.
 */
public void init(final Context context) {
    contextRef = new WeakReference<Context>(context);
    admobAds = new AdmobAds(this);
    // Queues the tab native ads; the task loads them while the context is still alive.
    LoadTabNativeAdsTask loadTabNativeAds = new LoadTabNativeAdsTask();
    loadTabNativeAds.adManager = this;
    taskQueue = new LinkedList();
    taskQueue.add(loadTabNativeAds);
    // The queue holds only the tab task at this point, so this runs it at once.
    runNextTask();
}

    /**
     * The cards' call once they have their manager: it was initialised when getInstance(context)
     * first gave a context, so nothing is left to do.
     */
    public void init() {
    }

    /**
     * The preference is read once; a later change to "ad_free" is not seen by this instance.
     */
    public boolean isAdFree(Context ctx) {
        if (adFree == null) {
            adFree = MultiprocessPreferences.getDefaultSharedPreferences(ctx).getBoolean("ad_free", false);
        }
        return adFree;
    }

    // Loads the tab native ads while the context is still alive, otherwise runs the next queued task.
    static class LoadTabNativeAdsTask implements Runnable {
        AdManager adManager;

        @Override
        public void run() {
            // If the context has been collected, this falls back to the next queued task; after
            // init the queue is empty, so nothing runs.
            if (AdManager.contextRefOf(adManager).get() != null)
                AdManager.admobAdsOf(adManager).loadTabNativeAds(AdManager.contextRefOf(adManager).get());
            else
                AdManager.runNextTaskOf(adManager);
        }
    }
}
