/*
 * Activation reply as Gson reads it: the ids, the validity window, and the list of unlocked
 * capabilities. The SerializedName annotations map the JSON strings to the enum constants.
 */
package co.quavinia.fleksy.services.activations.models

import com.google.gson.annotations.SerializedName

data class ActivationResponse(
    @SerializedName("rid") val rid: String,
    @SerializedName("cid") val cid: String,
    @SerializedName("valid_for") val validFor: Long,
    @SerializedName("valid_until") val validUntil: Long,
    @SerializedName("capabilities") val capabilities: List<Capability>)
{
    enum class Capability {
        @SerializedName("themes") THEMES,
        @SerializedName("health") HEALTH,
        @SerializedName("coresdk") CORESDK,
        @SerializedName("monitorstress") STRESS,
        @SerializedName("fleksyapp_ads_tiles") ADS_TILES,
        @SerializedName("store_data") STORE_DATA;

        companion object {
            /**
             * Contains five of the six constants; ADS_TILES is left out.
             */
            val allFeaturesUnlocked = setOf(THEMES, HEALTH, CORESDK, STRESS, STORE_DATA)
        }
    }
}
