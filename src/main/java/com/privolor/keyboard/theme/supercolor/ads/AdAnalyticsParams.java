/*
 * An immutable holder for the source of an ad, used for analytics. It is created only through its
 * Builder, and the shared DEFAULT has an empty source.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Where an ad is shown, sent with its analytics events.
 */
public final class AdAnalyticsParams {
    /**
     * Built with no source set, so its source is the empty string.
     */
    public static final AdAnalyticsParams DEFAULT = builder().build();

    public final String source;

    private AdAnalyticsParams(Builder builder) {
        this.source = builder.source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Starts empty, so a build without withSource gives "" and not null.
         */
        private String source = "";

        private Builder() {
        }

        public Builder withSource(String source) {
            // Stored as given, including null.
            this.source = source;
            return this;
        }

        public AdAnalyticsParams build() {
            return new AdAnalyticsParams(this);
        }
    }
}
