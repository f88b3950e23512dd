/*
 * Loads AdMob native ads, keeps the latest one per ad unit and reports each step to an AdCallback.
 * A load builds an AdLoader for the unit. On success the new ad replaces and destroys the unit's
 * previous ad, is pushed to a BehaviorSubject and causes a BannerAdEvent on the global bus;
 * failures are retried up to twice. retryCount is shared by every unit, and the analytics helper
 * exists only after loadTabNativeAds has run.
 */
package com.privolor.keyboard.ad;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.privolor.keyboard.settings.UserSettings;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdAnalyticsHelper;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.subjects.BehaviorSubject;

import java.util.HashMap;

public class AdmobAds {
    /**
     * Keyed by AdmobNativeId; a unit id not in that enum is stored under the null key, which
     * HashMap allows.
     */
    private HashMap nativeAds;
    private int retryCount = 0;
    private AdCallback callback;
    /**
     * Holds the most recently loaded native ad, so later subscribers receive it straight away.
     */
    private BehaviorSubject<NativeAd> adSubject;
    private AdAnalyticsHelper analytics;


    public AdmobAds(AdCallback callback) {
        this.callback = callback;
        nativeAds = new HashMap();
        adSubject = BehaviorSubject.create();
    }

    private void destroyAd(NativeAd previousAd) {
        if (previousAd == null) {
            return;
        }
        previousAd.destroy();
    }

    private String getProviderName() {
        return "admob";
    }

    /**
     * Passes each paid event, with the ad's response info and unit id, to the analytics helper.
     */
    private static void trackPaidEvent(Context context, com.google.android.gms.ads.nativead.NativeAd ad, String adUnitId, AdValue adValue) {
        AdAnalyticsHelper.reportPaidImpression(context, adValue, ad.getResponseInfo(), adUnitId);
    }

    private void onNativeAdLoaded(Context ctx, String adUnitId, AdCallback callback, com.google.android.gms.ads.nativead.NativeAd ad) {
        Log.d("AdmobAds", "onAppInstallAdLoaded " + String.valueOf(ad));

        // A success clears the shared retry budget, so the next failure on any unit starts
        // retrying from zero.
        retryCount = 0;

        // The listener captures this ad and its unit, so revenue is reported against the unit that
        // served it.
        ad.setOnPaidEventListener(value -> trackPaidEvent(ctx, ad, adUnitId, value));


        storeNativeAdByUnitId(adUnitId, ad);

        if (adSubject != null) {
            adSubject.onNext(ad);
        }

        if (callback != null) {
            callback.onAdLoaded(AdCallback.AdType.nativeAd, getProviderName() + "Native", adUnitId);
        }

        GlobalEventBus.getBus().post(new BannerAdEvent(BannerAdEvent.Type.Loaded));
    }

    /**
     * Destroys the ad already stored for the id before replacing it, so each key keeps at most one
     * live ad.
     */
    private void storeNativeAd(AdmobNativeId id, NativeAd ad) {
        if (nativeAds == null) {
            nativeAds = new HashMap();
        }
        NativeAd previousAd = (NativeAd) nativeAds.get(id);
        destroyAd(previousAd);
        nativeAds.put(id, ad);
    }

    private void storeNativeAdByUnitId(String adUnitId, NativeAd ad) {
        storeNativeAd(AdmobNativeId.fromString(adUnitId), ad);
    }

    /**
     * Removes and destroys the stored ad; a null id or a missing ad does nothing.
     */
    public void removeNativeAd(AdmobNativeId id) {
        if (id == null) {
            return;
        }
        if (nativeAds == null) {
            return;
        }
        NativeAd previousAd = (NativeAd) nativeAds.remove(id);
        destroyAd(previousAd);
    }

    public NativeAd getNativeAd(AdmobNativeId id) {
        if (nativeAds == null) {
            return null;
        }
        return (NativeAd) nativeAds.get(id);
    }

    /**
     * Uses the callback given at construction, which is AdManager when AdManager builds this
     * object.
     */
    public void loadNativeAd(Context ctx, AdmobNativeId id) {
        loadNativeAdForUnit(ctx, id.id, callback);
    }

    public void loadNativeAdWithCallback(Context ctx, AdmobNativeId id, AdCallback callback) {
        loadNativeAdForUnit(ctx, id.id, callback);
    }


    /**
     * Skips only units that AdmobNativeId knows and has switched off; an unknown unit id is still
     * requested.
     */
    public void loadNativeAdForUnit(Context ctx, String adUnitId, AdCallback callback) {
        // check disabled ad ids
        AdmobNativeId nativeId = AdmobNativeId.fromString(adUnitId);
        if (nativeId != null && !nativeId.isEnabled) {
            Log.d("AdmobAds", "loadNativeAd - ad unit " + adUnitId + " is disabled.");
            return;
        }

        Log.d("AdmobAds", "loadNativeAd - request ad for ad unit " + adUnitId);
        new AdLoader.Builder(ctx, adUnitId).forNativeAd((ad) -> onNativeAdLoaded(ctx, adUnitId, callback, ad)).withAdListener(new AdListener() {

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                if (analytics != null) {
                    // Impressions are reported only after loadTabNativeAds has created the helper.
                    analytics.onNativeShow("");
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            // Treated as a click: it updates the session and native click counters, reports the
            // click with the running count and the current screen, then tells the callback the ad
            // was shown.
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                UserSettings.incrementAdsClicksThisSession(ctx);
                UserSettings.incrementNativeAdsClicksThisSession(ctx);
                int count = ThemeSettings.incrementNativeAdClickCount(ctx);
                if (analytics != null) {

                    String nativeAdPlacement = ThemeSettings.getCurrVisibleScreen(ctx);
                    analytics.onNativeClick(count, nativeAdPlacement);

                }

                if (callback != null) {
                    callback.onAdShown(AdCallback.AdType.nativeAd, getProviderName() + "Native", adUnitId);
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                if (callback != null) {
                    callback.onAdClosed(AdCallback.AdType.nativeAd, getProviderName() + "Native", adUnitId);
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d("AdmobAds", "onAdFailedToLoad " + loadAdError.getCode());

                if (callback != null) {
                    callback.onAdError(AdCallback.AdType.nativeAd, getProviderName() + "Native", loadAdError.getCode(), adUnitId);
                }

                // For one failing unit with no other loads in flight: the first failure moves
                // retryCount from 0 to 1 and reloads, the second moves it to 2 and reloads, and
                // the third sees 2 > 1, resets to 0 and stops, giving three attempts in all.
                if (retryCount > 1) {
                    Log.d("AdmobAds", "onAdFailedToLoad - Max retries reached. Reset retries.");
                    retryCount = 0;
                    return;
                }

                Log.d("AdmobAds", "onAdFailedToLoad - Retry loading ad");
                retryCount += 1;

                loadNativeAdForUnit(ctx, adUnitId, callback);
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build().loadAd(new AdRequest.Builder().build());

        // The request is reported right after the load starts, using fixed provider and label
        // strings rather than the unit id.
        if (callback != null) {
            callback.onAdRequested(AdCallback.AdType.nativeAd, "admobNative", "nativeAdvanced");
        }
    }


    /**
     * Also creates the analytics helper that the listeners use; each enabled tab unit is loaded
     * separately with its own AdLoader.
     */
    public void loadTabNativeAds(Context ctx) {
        analytics = new AdAnalyticsHelper(ctx);
        if (AdmobNativeId.TAB_CATEGORIES.isEnabled) {
            loadNativeAd(ctx, AdmobNativeId.TAB_CATEGORIES);
        }
        if (AdmobNativeId.TAB_NEW.isEnabled) {
            loadNativeAd(ctx, AdmobNativeId.TAB_NEW);
        }
        if (AdmobNativeId.TAB_TOP.isEnabled) {
            loadNativeAd(ctx, AdmobNativeId.TAB_TOP);
        }
    }
}
