/*
 * Immutable bus message built either by the one-argument constructor, which never shows the
 * preview screen, or by the builder, which can turn it on.
 */
package com.privolor.livewallpaper.events;

/**
 * Posted on the global bus to apply a downloaded wallpaper package, optionally through its
 * preview screen first.
 */
public class OnApplyPackage {
    public final String packageName;
    public final boolean showPreviewScreen;

    /**
     * Copies the builder's values once, so later changes to the builder don't reach this event.
     */
    private OnApplyPackage(Builder builder) {
        this.packageName = builder.packageName;
        this.showPreviewScreen = builder.showPreviewScreen;
    }

    /** Applies the package without its preview screen. */
    public OnApplyPackage(String packageName) {
        this.packageName = packageName;
        this.showPreviewScreen = false;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Unset values stay at their defaults: packageName null and showPreviewScreen false.
     */
    public static class Builder {
        private String packageName;
        private boolean showPreviewScreen;

        public Builder packageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder showPreviewScreen(boolean showPreviewScreen) {
            this.showPreviewScreen = showPreviewScreen;
            return this;
        }

        public OnApplyPackage build() {
            return new OnApplyPackage(this);
        }
    }
}
