/*
 * Selects either an embedded layout, whose name may be null, or custom keys.
 */
package co.quavinia.fleksy.lib.model

sealed class LayoutType {

    class Embedded(val layout: String? = null) : LayoutType()
    class Custom(val keys: List<LayoutKey>) : LayoutType()
}
