/*
 * Built through Builder, which carries the ad and its seen flag; the constructor stamps each
 * result with a fresh random UUID and the current wall-clock time, so two results for the same ad
 * still get different ids.
 */
package com.privolor.keyboard.theme.supercolor.ads;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.UUID;

/**
 * A loaded AdMob native ad, with the id and load time the buffered loader sorts and removes by,
 * and the revenue reported for it once paid.
 */
public final class NativeAdResultAdmobUnified extends NativeAdResult {
    public final NativeAd nativeAd;
    public final boolean seen;
    public final String adId;
    public final long loadTime;
    /**
     * The only mutable field; it stays zero until something assigns it after construction.
     */
    public long revenueMicros;

    private NativeAdResultAdmobUnified(Builder builder) {
        this.nativeAd = builder.nativeAd;
        this.seen = builder.seen;
        this.adId = UUID.randomUUID().toString();
        // Wall-clock milliseconds, so ordering by load time can shift if the device clock is
        // changed.
        this.loadTime = System.currentTimeMillis();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public boolean isAdmobUnified() {
        return true;
    }

    public static final class Builder {
        private NativeAd nativeAd;
        private boolean seen;

        private Builder() {
        }

        public Builder withNativeAd(boolean seen, NativeAd nativeAd) {
            this.seen = seen;
            this.nativeAd = nativeAd;
            return this;
        }

        public NativeAdResultAdmobUnified build() {
            return new NativeAdResultAdmobUnified(this);
        }
    }
}
