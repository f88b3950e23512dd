/*
 * Declares the ad lifecycle listener for request, load, show, close and error events. Each event
 * carries an ad type, a provider name and an ad id; AdManager implements it and AdmobAds calls it.
 */
package com.privolor.keyboard.ad;

public interface AdCallback {
    public enum AdType {
        nativeAd,
        interstitialAd,
        bannerAd
    }

    public enum AdLocation {
        detail,
        premium,
        quickMenu,
        settingsMenu
    }

    void onAdShown(AdType adType, String adProvider, String adId);

    void onAdLoaded(AdType adType, String adProvider, String adId);

    void onAdClosed(AdType adType, String adProvider, String adId);

    void onAdRequested(AdType adType, String adProvider, String adId);

    /**
     * errorCode is the provider's load error code; AdmobAds passes LoadAdError.getCode() here.
     */
    void onAdError(AdType adType, String adProvider, int errorCode, String adId);
}
