/*
 * Wraps a banner load outcome in an immutable holder where a null view marks failure, so ERROR and
 * a success differ only in whether bannerView is set.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.BaseAdView;

/**
 * Outcome of a banner load: the loaded banner view, or ERROR.
 */
public final class AdmobBannerResult {
    public static final AdmobBannerResult ERROR = new AdmobBannerResult(null);

    public final BaseAdView bannerView;

    private AdmobBannerResult(BaseAdView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Passing null here gives a result whose isError() is also true.
     */
    public static AdmobBannerResult success(BaseAdView bannerView) {
        return new AdmobBannerResult(bannerView);
    }

    public boolean isError() {
        return bannerView == null;
    }
}
