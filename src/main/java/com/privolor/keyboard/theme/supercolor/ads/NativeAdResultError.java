/*
 * A stateless singleton: every failed load shares INSTANCE, so callers test isError() rather than
 * building new error objects.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * The result a loader publishes when no ad could be loaded.
 */
public final class NativeAdResultError extends NativeAdResult {
    public static final NativeAdResultError INSTANCE = new NativeAdResultError();

    private NativeAdResultError() {
    }

    @Override
    public boolean isError() {
        return true;
    }
}
