/*
 * Holds the library settings as data classes whose fields all have defaults, so
 * LibraryConfiguration() with no arguments gives an embedded layout and null license values.
 */
package co.quavinia.fleksy.lib.api

import co.quavinia.fleksy.lib.model.LayoutType

data class LibraryConfiguration(
    val license: LicenseConfiguration = LicenseConfiguration(),
    val language: LanguageConfiguration = LanguageConfiguration()
) {
    data class LanguageConfiguration(
        val layoutType: LayoutType = LayoutType.Embedded()
    )

    data class LicenseConfiguration(val licenseKey: String? = null, val licenseSecret: String? = null)
}
