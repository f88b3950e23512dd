package com.privolor.keyboard.utils

import android.util.Log

/**
 * Adapts a Result callback to a plain list callback, logging failures and passing an empty list
 * instead.
 */
internal class AvailableLanguagesCallback<T> : (Result<List<T>>) -> Unit {
    /**
     * Must be assigned before invoke runs.
     */
    lateinit var callback: (result: List<T>) -> Unit

    override fun invoke(result: Result<List<T>>) {
        if (result.isFailure) {
            Log.e(
                "FleksyLanguageHelper",
                "availableLanguages",
                result.exceptionOrNull()
            )
        }
        callback.invoke(result.getOrDefault(emptyList()))
    }
}
