/*
 * Maps four full screen ad placements from JSON keys onto FsAdConfig fields. Each is null when its
 * key is absent, and the private setters leave filling them to Gson reflection.
 */
package com.privolor.keyboard.data

import com.google.gson.annotations.SerializedName

/**
 * Config of the full screen ad placements, deserialized with Gson.
 *
 * @see FsAdConfig
 */
class FullScreenAdsConfig {

    @SerializedName("ad_home_button_click")
    var homeBtnClickAdConfig: FsAdConfig? = null
        private set

    @SerializedName("ad_back_preview")
    var backPreviewAdConfig: FsAdConfig? = null
        private set

    @SerializedName("ad_back_carousel")
    var backCarouselAdConfig: FsAdConfig? = null
        private set
    @SerializedName("ad_carousel_cta_click")
    var carouselCtaClickAdConfig: FsAdConfig? = null
        private set

    companion object {

        /**
         * Uses the same JSON shape. Only the home button click placement is enabled, with
         * frequency 2; the other three are disabled with frequency 3.
         */
        const val DEFAULT_CONFIG_STR =
            "{\"ad_home_button_click\":{\"status\":\"enabled\",\"frequency\":2,\"session_click_cooldown\":false},\"ad_back_carousel\":{\"status\":\"disabled\",\"frequency\":3,\"session_click_cooldown\":false},\"ad_back_preview\":{\"status\":\"disabled\",\"frequency\":3,\"session_click_cooldown\":false},\"ad_carousel_cta_click\":{\"status\":\"disabled\",\"frequency\":3,\"session_click_cooldown\":false}}"
    }
}
