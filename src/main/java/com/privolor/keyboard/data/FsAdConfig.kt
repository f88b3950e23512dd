package com.privolor.keyboard.data

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.privolor.keyboard.settings.UserSettings

/**
 * Base config for a full screen ad placement.
 *
 * @see FullScreenAdsConfig
 */
open class FsAdConfig {

    @SerializedName("status")
    var status: String? = null
        protected set

    @SerializedName("frequency")
    var frequency = 0
        protected set

    @SerializedName("session_click_cooldown")
    protected var hasSessionClickCooldown = false

    /**
     * A null or empty status counts as disabled. Any other value except "disabled", in any letter
     * case, enables the placement.
     */
    fun isDisabled(): Boolean {
        return status.isNullOrEmpty()
                || status.equals(STATUS_DISABLED, ignoreCase = true)
    }

    open fun isStartupAd(): Boolean = false

    /**
     * The place count is incremented before it is read, so this call is included. With frequency
     * 2, an ad is allowed once the count reaches 2, and frequency 0 always passes.
     */
    fun showAd(context: Context): Boolean {
        if (isDisabled()) return false

        // increase place count
        UserSettings.incrementPlaceToShowInterstitialCount(context)

        // Check if has reached session cooldown
        val hasReachedCooldown = UserSettings.isSessionInterstitialClickCooldown(context)

        // Get the number of times user has interacted with this place
        val placeNumberCount = UserSettings.getPlaceToShowInterstitialCount(context)

        // Check if frequency reached
        val frequencyReached = frequency <= placeNumberCount

        // Check if has reached cooldown and frequency
        return frequencyReached && (!hasSessionClickCooldown
                || (hasSessionClickCooldown && !hasReachedCooldown))
    }

    companion object {
        private const val STATUS_DISABLED = "disabled"
    }
}
