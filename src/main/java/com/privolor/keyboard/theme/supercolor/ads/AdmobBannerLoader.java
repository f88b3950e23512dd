/*
 * Loads one banner ad into an AdView that each instance creates with its unit ID and size. The
 * AdView is given a nested listener that reports back to the loader through static accessors.
 * load() clears the loaded flag and sends a request, and the listener answers later. On success it
 * sets the flag and emits a success holding the view, and on failure it emits ERROR, both into a
 * result stream that replays its latest value. Impressions and clicks are logged under the
 * currently visible screen and counted in ThemeSettings. Opens go out on a separate event stream
 * that keeps no history.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Loads one banner into its own AdView; the view's listener (BannerListener) publishes the
 * result and the open events.
 */
public class AdmobBannerLoader {

    /**
     * The banner's place, under which its clicks are also logged.
     */
    public static final class Config {
        public final String place;
        private final AdAnalyticsHelper analyticsHelper;

        Config(String place, AdAnalyticsHelper analyticsHelper) {
            this.place = place;
            this.analyticsHelper = analyticsHelper;
        }

        /**
         * The place to log is passed in. onAdOpened passes this config's own place, while
         * onAdClicked logs under the visible screen through the helper directly.
         */
        public void logBannerClick(String place) {
            analyticsHelper.logBannerClick(place);
        }
    }

    private final AdView bannerView;
    private final AdAnalyticsHelper analyticsHelper;
    private final Config config;
    /**
     * BehaviorSubject hands the latest result to a subscriber that arrives after the load
     * finished. toSerialized serializes onNext calls that may come from different threads.
     */
    private final Subject<AdmobBannerResult> resultSubject = BehaviorSubject.<AdmobBannerResult>create().toSerialized();
    /**
     * PublishSubject delivers only events emitted after subscription, so an open that happens
     * before anyone subscribes is not seen.
     */
    private final Subject<AdEvent> adEventSubject = PublishSubject.<AdEvent>create().toSerialized();
    /**
     * This is set false by load and set true only by onAdLoaded, so a failed load leaves it false.
     */
    private boolean loaded;
    private long clickTimestamp;

    public AdmobBannerLoader(Context context, String adUnitId, AdSize adSize, String place) {
        analyticsHelper = new AdAnalyticsHelper(context);
        config = new Config(place, analyticsHelper);
        bannerView = new AdView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdSize(adSize);
        BannerListener listener = new BannerListener();
        // Both fields must be set before a load is answered, because every callback reads the
        // loader or the context through them.
        listener.context = context;
        listener.loader = this;
        bannerView.setAdListener(listener);
    }

    public void load() {
        // The flag is reset so isLoaded reports false while a new request is pending, even after
        // an earlier success.
        loaded = false;
        // A fresh request is built on each call. The outcome arrives through BannerListener and
        // the result stream, not as a return value.
        bannerView.loadAd(new AdManagerAdRequest.Builder().build());
    }

    public boolean isLoaded() {
        return loaded;
    }

    public Observable<AdmobBannerResult> getResults() {
        return resultSubject;
    }

    public Observable<AdEvent> getEvents() {
        return adEventSubject;
    }

    // Accessors for the listener BannerListener.

    static void emitResult(AdmobBannerLoader loader, AdmobBannerResult result) {
        loader.resultSubject.onNext(result);
    }

    static Subject<AdEvent> getAdEventSubject(AdmobBannerLoader loader) {
        return loader.adEventSubject;
    }

    static AdAnalyticsHelper getAnalyticsHelper(AdmobBannerLoader loader) {
        return loader.analyticsHelper;
    }

    static BaseAdView getBannerView(AdmobBannerLoader loader) {
        return loader.bannerView;
    }

    static Config getConfig(AdmobBannerLoader loader) {
        return loader.config;
    }

    static void setClickTimestamp(AdmobBannerLoader loader, long timestamp) {
        loader.clickTimestamp = timestamp;
    }

    static void setLoaded(AdmobBannerLoader loader, boolean loaded) {
        loader.loaded = loaded;
    }

    static class BannerListener extends com.google.android.gms.ads.AdListener {

        Context context;
        AdmobBannerLoader loader;

        /**
         * The view's response info and unit ID are forwarded with the value to AdRevenueManager as
         * a banner impression.
         */
        private void reportPaidEvent(Context context, AdValue adValue) {

            AdRevenueManager.reportAdImpression(context, adValue, AdmobBannerLoader.getBannerView(loader).getResponseInfo(),
                    AdmobBannerLoader.getBannerView(loader).getAdUnitId(), AdRevenueManager.adTypeBanner);

        }

        @Override
        public void onAdClicked() {
            // The screen is read from settings at click time, so the click is logged where the
            // user is, not under the banner's configured place.
            String currentAdScreen = ThemeSettings.getCurrVisibleScreen(this.context);
            AdmobBannerLoader.getAnalyticsHelper(this.loader).logBannerClick(currentAdScreen);
            ThemeSettings.incrementAdsClicks(this.context);
        }

        @Override
        public void onAdClosed() {
            AdmobBannerLoader.setClickTimestamp(this.loader, 0);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // ERROR is emitted so subscribers learn of the failure. isLoaded stays false from the
            // reset in load.
            AdmobBannerLoader.emitResult(this.loader, AdmobBannerResult.ERROR);
        }

        @Override
        public void onAdImpression() {

            String currentAdScreen = ThemeSettings.getCurrVisibleScreen(this.context);
            AdmobBannerLoader.getAnalyticsHelper(this.loader).logBannerShow(currentAdScreen);
            ThemeSettings.incrementAdsImpressions(this.context);
            super.onAdImpression();
        }

        @Override
        public void onAdLoaded() {
            // The flag is set before emitting, so a subscriber that calls isLoaded from its onNext
            // already sees true.
            AdmobBannerLoader.setLoaded(this.loader, true);

            BaseAdView bannerView = AdmobBannerLoader.getBannerView(this.loader);
            Context context = this.context;
            // The paid-event listener is installed only after a successful load and replaced on
            // each one. The context is captured from a local copy.
            bannerView.setOnPaidEventListener(adValue -> this.reportPaidEvent(context, adValue));

            // The success carries the AdView itself for the subscriber to place in its layout.
            AdmobBannerLoader.emitResult(this.loader, AdmobBannerResult.success(AdmobBannerLoader.getBannerView(this.loader)));
            super.onAdLoaded();
        }

        @Override
        public void onAdOpened() {
            // OPEN is published before the click is logged under this banner's place.
            AdmobBannerLoader.getAdEventSubject(this.loader).onNext(AdEvent.OPEN);
            AdmobBannerLoader.getConfig(this.loader).logBannerClick(AdmobBannerLoader.getConfig(this.loader).place);
            super.onAdOpened();
        }
    }
}
