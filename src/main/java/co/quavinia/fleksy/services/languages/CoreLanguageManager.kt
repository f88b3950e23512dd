/*
 * Ties three providers together over one shared client. The manifest provider reads the bucket's
 * manifest, availableLanguages reduces it to one file per language and type, and the files
 * provider downloads the chosen files into LanguageResourceProvider's folder. initialize must run
 * first: it sets the configuration that the filter reads and points both providers at the
 * languages bucket. The engine is passed as a lambda, so it is looked up only when the resource
 * provider calls it, not at construction.
 */
package co.quavinia.fleksy.services.languages

import android.content.Context
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.interfaces.ServicesEngineInterface
import co.quavinia.fleksy.services.languages.models.LanguagesManifest
import co.quavinia.fleksy.services.languages.models.Version
import com.google.gson.Gson
import java.io.File

/**
 * The language packs of the languages bucket: which ones the manifest (LanguagesManifestProvider)
 * offers to this engine and channel, and their download (LanguageFilesProvider) into the folder
 * that LanguageResourceProvider reads.
 */
class CoreLanguageManager(
    context: Context,
    clientWrapper: AmazonS3ClientWrapper,
    engineProvider: () -> ServicesEngineInterface
) {

    private val manifestProvider = LanguagesManifestProvider(Gson(), clientWrapper)
    private val resourceProvider = LanguageResourceProvider(context) { engineProvider() }
    private val filesProvider = LanguageFilesProvider(clientWrapper, resourceProvider)
    /**
     * Reading this before initialize throws UninitializedPropertyAccessException.
     */
    private lateinit var configuration: CoreLanguageConfiguration

    fun initialize(configuration: CoreLanguageConfiguration) {
        this.configuration = configuration
        manifestProvider.initialize(BUCKET)
        filesProvider.initialize(BUCKET)
    }

    /**
     * Gives each language's newest files of each type that this channel and engine version may
     * use, by language; null when the manifest can't be read.
     */
    fun refreshAvailableLanguages(onResult: (Map<String, LanguageResourceFiles>?) -> Unit) {
        manifestProvider.content { manifest ->
            onResult(manifest?.let { availableLanguages(it) })
        }
    }

    /**
     * Downloads the language's files; the dictionary is checked against the manifest's checksum,
     * stored where LanguageResourceProvider reads and, when destination is another file, copied
     * there. An unknown language or an unreadable manifest is reported as an error.
     */
    fun downloadLanguage(language: String, destination: File, listener: DownloadListener) {
        refreshAvailableLanguages { languages ->
            val files = languages?.get(language)
            // Both a null map (unreadable manifest) and a missing key end here, and are reported
            // through the caller's listener.
            if (files == null) {
                listener.onError(IllegalArgumentException("Language $language is not available"))
                return@refreshAvailableLanguages
            }
            filesProvider.downloadLanguage(files, object : DownloadListener() {
                override fun onComplete() {
                    val stored = resourceProvider.resourceFileFor(language)
                    try {
                        // Comparing absolute paths skips copying the stored file onto itself when
                        // the caller asked for that very location.
                        if (stored.absoluteFile != destination.absoluteFile) {
                            stored.copyTo(destination, overwrite = true)
                        }
                    } catch (e: Exception) {
                        // A failed copy reports onError and never calls onComplete.
                        listener.onError(e)
                        return
                    }
                    listener.onComplete()
                }

                override fun onError(error: Throwable) = listener.onError(error)

                override fun onProgress(bytesCurrent: Long, bytesTotal: Long) =
                    listener.onProgress(bytesCurrent, bytesTotal)
            })
        }
    }

    /**
     * Keeps the resources that have a type and fit the channel and engine, and groups them by
     * language. For each type it then keeps the highest version: if dictionary versions 1.0 and
     * 1.2 both fit, only 1.2 survives.
     */
    private fun availableLanguages(manifest: LanguagesManifest): Map<String, LanguageResourceFiles> {
        val engine = Version.parse(configuration.engineVersion)
        return manifest.resources
            .filter { it.type != null && fits(it, engine) }
            .groupBy { it.language }
            .mapValues { (language, resources) ->
                LanguageResourceFiles(language, resources
                    .groupBy { it.type }
                    .mapValues { (_, ofType) -> ofType.maxBy { it.getVersion() } })
            }
    }

    /**
     * A null limitChannels means every channel; min and max are inclusive, and either may be
     * missing. Example: engine 3.1 with min 3.0 and no max fits, but with max 3.0 it does not.
     */
    private fun fits(resource: LanguagesManifest.LanguageExternalResource, engine: Version): Boolean {
        val channels = resource.limitChannels
        if (channels != null && configuration.channel !in channels) return false
        val min = resource.getMinEngineVersion()
        val max = resource.getMaxEngineVersion()
        return (min == null || engine >= min) && (max == null || engine <= max)
    }

    companion object {
        private const val BUCKET = "languages"
    }
}
