/*
 * Describes a downloadable language pack by its locale, version string and size.
 */
package co.quavinia.fleksy.lib.languages

data class RemoteLanguage(
    val locale: String,
    val version: String,
    val size: Long,
)
