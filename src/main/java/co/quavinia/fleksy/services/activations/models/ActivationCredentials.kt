/*
 * Holds a key and secret, turning null into an empty string. It compares by value, so a change of
 * credentials can be detected with equals.
 */
package co.quavinia.fleksy.services.activations.models

class ActivationCredentials(key: String?, secret: String?) {
    val key = key ?: ""
    val secret = secret ?: ""

    override fun equals(other: Any?): Boolean {
        val credential = other as? ActivationCredentials ?: return false
        return (key == credential.key && secret == credential.secret)
    }

    override fun hashCode(): Int {
        var res = key.hashCode()
        res = res * 31 + secret.hashCode()
        return res
    }

    /**
     * True when either part is empty. ActivationsManager then marks the license invalid without
     * sending a request.
     */
    val isEmptyCredentials: Boolean
        get() = (key.isEmpty() || secret.isEmpty())

    companion object {
        fun emptyCredentials(): ActivationCredentials {
            return ActivationCredentials("", "")
        }
    }
}
