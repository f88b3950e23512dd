/*
 * Records original text replaced by new text between start and end positions.
 */
package co.quavinia.fleksy.lib.model

data class Replacement(val original: String, val replacement: String, val start: Int, val end: Int)
