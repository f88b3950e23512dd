/*
 * Holds a language's external resources keyed by type. dictionary throws NoSuchElementException
 * when the map has no DICTIONARY entry.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.languages.models.LanguagesManifest

data class LanguageResourceFiles(
        val language: String,
        val files: Map<LanguagesManifest.LanguageResourceType, LanguagesManifest.LanguageExternalResource>) {

    val dictionary get() = files.getValue(LanguagesManifest.LanguageResourceType.DICTIONARY)
}
