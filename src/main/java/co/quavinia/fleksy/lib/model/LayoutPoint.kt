/*
 * Holds one point's x and y coordinates together with its timestamp.
 */
package co.quavinia.fleksy.lib.model

data class LayoutPoint(val x: Float, val y: Float, val timestamp: Long)
