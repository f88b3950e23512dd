/*
 * Reads metadata from local language pack files through the native FleksyAPI, and lists or
 * downloads remote language packs through a newly built CoreLanguageManager. Both metadata
 * overloads turn the pack's keyboard names into a default layout and a cleaned layout list in the
 * same way. Each callback method creates and initializes its own manager on every call. Each
 * suspend overload wraps its callback twin and resumes the coroutine with the Result that the
 * callback receives.
 */
package co.quavinia.fleksy.lib.languages

import android.content.Context
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.languages.CoreLanguageConfiguration
import co.quavinia.fleksy.services.languages.CoreLanguageManager
import com.fleksy.predictive.sdk.services.ServicesClient
import com.fleksy.predictive.sdk.services.ServicesEngine
import com.sylato.fleksy.api.FleksyAPI
import com.sylato.fleksy.api.shared.FileDescriptorData
import java.io.File
import java.io.FileDescriptor
import java.io.IOException
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

object LanguagesHelper {

    /**
     * The native library loads once, when the object is first accessed, so it is in place before
     * any FleksyAPI call made here.
     */
    init {
        System.loadLibrary("Fleksy")
    }

    fun getMetadataFromLanguage(
        fileDescriptor: FileDescriptor,
        startOffset: Long,
        length: Long
    ): LocalLanguage {
        val jetFileMetaData = FleksyAPI.getJetFileMetaData(
            FileDescriptorData(
                fileDescriptor,
                startOffset,
                length
            )
        )
        // Both derived layout values below come from this one list, so they keep the pack's order.
        val layouts = jetFileMetaData.keyboardNames.toList()
        return LocalLanguage(
            locale = jetFileMetaData.locale,
            version = jetFileMetaData.version,
            defaultLayout = layouts.defaultLayout(),
            availableLayouts = layouts.cleanLayoutList()
        )
    }

    fun getMetadataFromLanguage(path: String): LocalLanguage? {
        // An invalid pack yields null instead of reaching the metadata reader, while the
        // descriptor overload has no such check.
        return if (FleksyAPI.isValidLanguagePack(path)) {
            val jetFileMetaData = FleksyAPI.getJetFileMetaData(
                FileDescriptorData(path)
            )
            val layouts = jetFileMetaData.keyboardNames.toList()
            LocalLanguage(
                locale = jetFileMetaData.locale,
                version = jetFileMetaData.version,
                defaultLayout = layouts.defaultLayout(),
                availableLayouts = layouts.cleanLayoutList()
            )
        } else {
            null
        }
    }

    /**
     * Removes every "*" marker, so ["*qwerty", "azerty"] becomes ["qwerty", "azerty"].
     */
    private fun List<String>.cleanLayoutList() = map { it.replace("*", "") }

    // The default layout is marked with "*"; otherwise the first one is used
    private fun List<String>.defaultLayout(): String {
        val starredName = find { it.contains("*") }
        if (starredName != null) {
            // Only the text after the first star is kept, so "*qwerty" gives "qwerty".
            return starredName.substringAfter("*")
        }
        // An empty layout list yields an empty string.
        return firstOrNull() ?: ""
    }

    private fun getCoreLanguageManager(context: Context): CoreLanguageManager {
        val coreLanguageManager =
            CoreLanguageManager(context, AmazonS3ClientWrapper(context)) {
                ServicesEngine(ServicesClient(context))
            }
        // The version list comes from dropping any "-" suffix and then splitting on dots, so
        // "3.18.1" becomes [3, 18, 1]. The manager is initialized before it is returned.
        coreLanguageManager.initialize(
            CoreLanguageConfiguration(
                "release",
                "3.18.1".split("-")[0].split(".").map { it.toInt() })
        )
        return coreLanguageManager
    }

    fun availableLanguages(
        applicationContext: Context,
        callback: (Result<List<RemoteLanguage>>) -> Unit
    ) {
        getCoreLanguageManager(applicationContext).refreshAvailableLanguages {
            // Entries without a dictionary are dropped, and a null map from the refresh becomes a
            // failure instead of an empty list.
            val languages = it?.values?.map { it.dictionary }?.filterNotNull()
            if (languages != null) {
                callback.invoke(Result.success(languages.map {
                    RemoteLanguage(
                        it.language,
                        it.version.toString(),
                        it.size
                    )
                }))
            } else {
                callback.invoke(Result.failure(IOException("Languages download error")))
            }
        }
    }

    suspend fun availableLanguages(applicationContext: Context): Result<List<RemoteLanguage>> =
        suspendCancellableCoroutine { continuation ->
            availableLanguages(applicationContext) {
                // No cancellation handler is registered, so cancelling stops only the wait and not
                // the refresh itself.
                continuation.resume(it)
            }
        }

    fun downloadLanguageFile(
        applicationContext: Context,
        language: String,
        destination: File,
        detailedProgress: ((bytesCurrent: Long, bytesTotal: Long) -> Unit)? = null,
        callback: (Result<Unit>) -> Unit
    ) {
        getCoreLanguageManager(applicationContext).downloadLanguage(language,
            destination,
            object : DownloadListener() {
                override fun onComplete() {
                    // Each override calls the base listener first and then forwards the event to
                    // the caller.
                    super.onComplete()
                    callback.invoke(Result.success(Unit))
                }

                override fun onError(error: Throwable) {
                    super.onError(error)
                    callback.invoke(Result.failure(error))
                }

                override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {
                    super.onProgress(bytesCurrent, bytesTotal)
                    // Progress is reported only when a detailedProgress lambda was passed.
                    detailedProgress?.invoke(bytesCurrent, bytesTotal)
                }
            })
    }

    suspend fun downloadLanguageFile(
        applicationContext: Context,
        language: String,
        destination: File,
        detailedProgress: ((bytesCurrent: Long, bytesTotal: Long) -> Unit)? = null
    ): Result<Unit> =
        suspendCancellableCoroutine { continuation ->
            downloadLanguageFile(
                applicationContext,
                language,
                destination,
                detailedProgress
            ) {
                // The callback's Result is resumed as a value, so a download error comes back as a
                // failure and is not thrown.
                continuation.resume(it)
            }
        }
}
