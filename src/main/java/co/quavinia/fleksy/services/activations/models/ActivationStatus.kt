/*
 * Result of activation: Valid carries a capability set, while Invalid keeps the null default.
 */
package co.quavinia.fleksy.services.activations.models

sealed class ActivationStatus {
    open val capabilities: Set<ActivationResponse.Capability>? = null

    data class Valid(override val capabilities: Set<ActivationResponse.Capability>): ActivationStatus()
    object Invalid: ActivationStatus()

    /**
     * Two statuses are equal when both are Invalid, or when both are Valid with equal capability
     * sets.
     */
    override fun equals(other: Any?): Boolean = when {
        this is Valid && other is Valid -> capabilities == other.capabilities
        this is Invalid && other is Invalid -> true
        else -> false
    }
}
