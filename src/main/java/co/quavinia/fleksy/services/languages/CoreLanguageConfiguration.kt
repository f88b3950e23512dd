/*
 * Holds an optional channel and an engine version given as a list of integer parts.
 */
package co.quavinia.fleksy.services.languages

data class CoreLanguageConfiguration(
    val channel: String? = null,
    val engineVersion: List<Int>
)
