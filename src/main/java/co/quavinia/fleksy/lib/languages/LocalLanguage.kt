/*
 * Holds the metadata read from an installed pack: locale, version and layouts.
 */
package co.quavinia.fleksy.lib.languages

data class LocalLanguage(
    val locale: String,
    val version: String,
    val defaultLayout: String,
    val availableLayouts: List<String>,
)
