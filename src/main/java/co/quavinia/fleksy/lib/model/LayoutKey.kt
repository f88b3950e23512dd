/*
 * Describes one custom layout key by its labels and its FLRect bounds.
 */
package co.quavinia.fleksy.lib.model

data class LayoutKey(val labels: List<String>, val rect: FLRect)
