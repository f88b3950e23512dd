/*
 * Request body sent for activation, with short JSON field names set for Gson, and a way to sign it
 * with the client secret.
 */
package co.quavinia.fleksy.services.activations.models

import co.quavinia.fleksy.services.extensions.toHexString
import com.google.gson.annotations.SerializedName
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

data class ActivationRequest(
    @SerializedName("rid") val rid: String,
    @SerializedName("key") val key: String,
    @SerializedName("cid") val cid: String,
    @SerializedName("aid") val aid: String,
    @SerializedName("v") val v: String,
    @SerializedName("s") val s: String = ""
) {
    private val payload: String
        get() = rid + key + cid + aid + v

    /**
     * Computes HMAC-SHA256 over rid, key, cid, aid and v joined in that order, keyed by the UTF-8
     * secret, and returns a copy with the hex digest in s. Since s is not part of the payload,
     * signing again gives the same digest.
     */
    fun sign(secret: String): ActivationRequest {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "HmacSHA256"))
        val rawHmac: ByteArray = mac.doFinal(payload.toByteArray(Charsets.UTF_8))
        return copy(s = rawHmac.toHexString())
    }
}
