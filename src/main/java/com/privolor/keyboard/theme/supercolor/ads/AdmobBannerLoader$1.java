package com.privolor.keyboard.theme.supercolor.ads;

import android.content.Context;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;

/**
 * A banner listener bound to a loader and a context; both fields must be set before callbacks
 * fire.
 */
class AdmobBannerLoader$1 extends com.google.android.gms.ads.AdListener {

    Context context;
    AdmobBannerLoader loader;

    /**
     * The response info and unit id are read from the banner view at payment time, not at load
     * time.
     */
    private void reportPaidEvent(Context context, AdValue adValue) {

        AdRevenueManager.reportAdImpression(context, adValue, AdmobBannerLoader.getBannerView(loader).getResponseInfo(),
                AdmobBannerLoader.getBannerView(loader).getAdUnitId(), AdRevenueManager.adTypeBanner);

    }

    @Override
    public void onAdClicked() {
        String currentAdScreen = ThemeSettings.getCurrVisibleScreen(this.context);
        AdmobBannerLoader.getAnalyticsHelper(this.loader).logBannerClick(currentAdScreen);
        // Clicks are counted here and again in onAdOpened, so a single click that opens the ad
        // increments the counter twice.
        ThemeSettings.incrementAdsClicks(this.context);
    }

    @Override
    public void onAdClosed() {
        // Clearing the timestamp marks that no click session is still pending.
        AdmobBannerLoader.setClickTimestamp(this.loader, 0);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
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
        AdmobBannerLoader.setLoaded(this.loader, true);

        BaseAdView bannerView = AdmobBannerLoader.getBannerView(this.loader);
        Context context = this.context;
        // The paid listener is attached only after a successful load. The context is captured in a
        // local variable for the lambda.
        bannerView.setOnPaidEventListener(adValue -> this.reportPaidEvent(context, adValue));

        AdmobBannerLoader.emitResult(this.loader, AdmobBannerResult.success(AdmobBannerLoader.getBannerView(this.loader)));
        super.onAdLoaded();
    }

    @Override
    public void onAdOpened() {
        // The click is also logged through the loader's config using its own place, separate from
        // the helper's screen-based click log.
        AdmobBannerLoader.getAdEventSubject(this.loader).onNext(AdEvent.OPEN);
        ThemeSettings.incrementAdsClicks(this.context);
        AdmobBannerLoader.getConfig(this.loader).logBannerClick(AdmobBannerLoader.getConfig(this.loader).place);
        super.onAdOpened();
    }
}
