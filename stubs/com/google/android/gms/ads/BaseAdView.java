// Stand-in for the Google Mobile Ads SDK (com.google.android.gms:play-services-ads), which is not
// usable here: only the members the app calls; it never shows an ad and answers every load through
// the SDK's own failure callback with the no-fill error, posted on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private OnPaidEventListener onPaidEventListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /** As the SDK's view: the size of the ad it holds (its first child), nothing while it holds none. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View ad = getChildAt(0);
        int width = 0;
        int height = 0;
        if (ad != null && ad.getVisibility() != GONE) {
            measureChild(ad, widthMeasureSpec, heightMeasureSpec);
            width = ad.getMeasuredWidth();
            height = ad.getMeasuredHeight();
        }
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return null;
    }

    public void loadAd(AdRequest request) {
        LoadAdError.postNoFill(error -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }
}
