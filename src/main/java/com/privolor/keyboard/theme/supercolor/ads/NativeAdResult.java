/*
 * Base of the native ad results: subclasses override only the flags that hold for them, and
 * isSuccess is always the negation of isError, so an empty result still counts as a success.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Outcome of one native ad request: an AdMob ad (NativeAdResultAdmobUnified) or the error
 * (NativeAdResultError).
 */
public abstract class NativeAdResult {

    public boolean isError() {
        return false;
    }

    public boolean isSuccess() {
        return !isError();
    }

    /** An answer with no ad in it; callers leave their slot as it is. */
    public boolean isEmpty() {
        return false;
    }

    public boolean isAdmobUnified() {
        return false;
    }
}
