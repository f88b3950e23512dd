/*
 * Translates Android language tags to the keyboard library's locale codes. It also wraps that
 * library's language file download, turning its Result into a success flag for the caller.
 */
package com.privolor.keyboard.utils

import android.content.Context
import android.util.Log
import co.quavinia.fleksy.lib.languages.LanguagesHelper
import java.io.File

object FleksyLanguageHelper {

    /**
     * Keys are Android-style tags, including the legacy codes in and iw, which map to id-ID and
     * he-IL. Some keys are bare languages and some carry a region.
     */
    private val languageLocales: Map<String, String> = mapOf(
        "af" to "af-ZA",
        "ar" to "ar-EG",
        "be" to "be-BY",
        "bg" to "bg-BG",
        "ca" to "ca-ES",
        "cs" to "cs-CZ",
        "da" to "da-DK",
        "de" to "de-DE",
        "el" to "el-GR",
        "en-US" to "en-US",
        "en-GB" to "en-UK",
        "eo" to "eo-EO",
        "es" to "es-ES",
        "es-US" to "es-US",
        "es-419" to "es-LA",
        "et-EE" to "et-EE",
        "fa" to "fa-IR",
        "fi" to "fi-FI",
        "fr" to "fr-FR",
        "fr-CA" to "fr-CA",
        "hr" to "hr-HR",
        "hu" to "hu-HU",
        "hy-AM" to "hye-AM",
        "in" to "id-ID",
        "is" to "is-IS",
        "it" to "it-IT",
        "iw" to "he-IL",
        "ka-GE" to "ka-GE",
        "kk" to "kk-KZ",
        "km-KH" to "km-KH",
        "ky" to "ky-KG",
        "lt" to "lt-LT",
        "lv" to "lv-LV",
        "mk" to "mk-MK",
        "mn-MN" to "mn-MN",
        "ms-MY" to "ms-MY",
        "nb" to "nb-NO",
        "nl" to "nl-NL",
        "pl" to "pl-PL",
        "pt-BR" to "pt-BR",
        "pt-PT" to "pt-PT",
        "ro" to "ro-RO",
        "ru" to "ru-RU",
        "sk" to "sk-SK",
        "sl" to "sl-SI",
        "sv" to "sv-SE",
        "sw" to "sw-SW",
        "tl" to "tl-PH",
        "tr" to "tr-TR",
        "uk" to "uk-UA",
        "vi" to "vi-VN"
    )

    /**
     * Uses an exact key lookup, so an unlisted tag such as de-AT returns null rather than falling
     * back to de.
     */
    @JvmStatic
    fun getLocaleForTag(languageTag: String): String? = languageLocales[languageTag]

    @JvmStatic
    fun downloadLanguage(
        appContext: Context,
        language: String,
        destination: File,
        callback: (success: Boolean) -> Unit
    ) {
        // The two-argument callback gets an empty lambda, so its calls are ignored; only the final
        // Result lambda reaches the caller.
        LanguagesHelper.downloadLanguageFile(
            appContext,
            language,
            destination,
            { _, _ -> },
            {
                // Failures are logged with their exception before the callback receives false.
                if (it.isFailure) {
                    Log.e("FleksyLanguageHelper", "downloadLanguageFile", it.exceptionOrNull())
                }
                callback.invoke(it.isSuccess)
            }
        )
    }
}
