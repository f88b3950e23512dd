package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Loads one banner into its own AdView; the view's listener (AdmobBannerLoader$1) publishes the
 * result and the open events. That listener is the class AdmobBannerLoader$1 of its own file, so
 * this class declares no anonymous class, whose compiled name would be the same.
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

        public void logBannerClick(String place) {
            analyticsHelper.logBannerClick(place);
        }
    }

    private final AdView bannerView;
    private final AdAnalyticsHelper analyticsHelper;
    private final Config config;
    private final Subject<AdmobBannerResult> resultSubject = BehaviorSubject.<AdmobBannerResult>create().toSerialized();
    private final Subject<AdEvent> adEventSubject = PublishSubject.<AdEvent>create().toSerialized();
    private boolean loaded;
    private long clickTimestamp;

    public AdmobBannerLoader(Context context, String adUnitId, AdSize adSize, String place) {
        analyticsHelper = new AdAnalyticsHelper(context);
        config = new Config(place, analyticsHelper);
        bannerView = new AdView(context);
        bannerView.setAdUnitId(adUnitId);
        bannerView.setAdSize(adSize);
        AdmobBannerLoader$1 listener = new AdmobBannerLoader$1();
        listener.context = context;
        listener.loader = this;
        bannerView.setAdListener(listener);
    }

    public void load() {
        loaded = false;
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

    // Accessors for the listener AdmobBannerLoader$1.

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
}
