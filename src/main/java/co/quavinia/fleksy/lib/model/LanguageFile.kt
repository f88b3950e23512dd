/*
 * Names a language file by path, either as a plain file or as an asset.
 */
package co.quavinia.fleksy.lib.model

sealed class LanguageFile {
    data class File(val path: String) : LanguageFile()
    data class Asset(val path: String) : LanguageFile()
}
