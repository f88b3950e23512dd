/*
 * Describes one language pack: its locale, keyboard layouts, default layout, location and whether
 * it ships as an asset. The version is held both as an integer list and as a deprecated float, and
 * the secondary constructor derives the float from the list so the two agree.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.languages.models.Version

data class LanguageResource(
        val locale: String,
        @Deprecated("Use parsedVersion instead")
        val version: Float,
        val versionArray: List<Int>,
        val layouts: List<String>,
        val defaultLayout: String,
        val path: String,
        val isAsset: Boolean) {

    @Suppress("DEPRECATION")
    constructor(
            locale: String,
            versionArray: List<Int>,
            layouts: List<String>,
            defaultLayout: String,
            path: String,
            isAsset: Boolean)
            : this(locale, Version.parse(versionArray).toFloat(), versionArray, layouts, defaultLayout, path, isAsset)

    /**
     * Parsed again from versionArray on every access.
     */
    val parsedVersion: Version
        get() = Version.parse(versionArray)
}
