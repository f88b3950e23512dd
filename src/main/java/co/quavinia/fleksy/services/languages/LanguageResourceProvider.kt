/*
 * Finds language resource packs in the app's assets and in its downloads folder, and reads each
 * pack's version and keyboard layouts through the engine interface. refreshStoredLanguages scans
 * both places on an IO thread and hands the locale-keyed result to every queued callback on the
 * main thread. Only one scan runs at a time, and callbacks added during a scan join it.
 * storedLanguages answers from the cached map once it exists, and languageResourceFor reads a
 * single locale directly when the cache lacks it.
 */
package co.quavinia.fleksy.services.languages

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.util.Log

import co.quavinia.fleksy.services.interfaces.ServicesEngineInterface

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

import java.io.File

import javax.inject.Provider

internal class LanguageResourceProvider(
        private val context: Context,
        private val apiManagerProvider: Provider<ServicesEngineInterface>
) {

    /**
     * Lazy, so the engine is only obtained when the first pack is read.
     */
    private val apiManager by lazy { apiManagerProvider.get() }

    /**
     * Null until the first successful scan; a failed scan leaves the previous map in place.
     */
    private var languageResources: Map<String, LanguageResource>? = null

    /**
     * Callbacks waiting for the running scan; each one is called once and then dropped.
     */
    private val callbacks = mutableListOf<((Map<String, LanguageResource>?) -> Unit)?>()

    /**
     * Starts disposed so the first refresh starts a scan. After the scan succeeds or fails, the
     * RxJava subscription reports disposed, which lets the next refresh start a new scan.
     */
    private var disposable: Disposable = Disposables.disposed()


    // Language Resources


    /**
     * Returns all stored language resources sorted ascending by version.
     * Supports system (assets) and downloaded(local files) resources.
     */
    private fun storedLanguages(): List<LanguageResource> =
            (assetLanguageResources() + downloadedLanguageResources())
                    .sortedBy { it.parsedVersion }

    /**
     * Calls onResult callback with available resources.
     */
    fun storedLanguages(onResult: ((Map<String, LanguageResource>?) -> Unit)? = null) {
        // When the cache exists the callback runs at once on the caller's thread; otherwise it is
        // queued and a scan is started.
        languageResources
                ?.let { onResult?.invoke(it) }
                ?: refreshStoredLanguages(onResult)
    }

    /**
     * The asset may be a region inside the APK, so the descriptor is passed together with its
     * start offset and length. `use` closes the descriptor after reading.
     */
    private fun assetLanguageResource(filename: String): LanguageResource =
            assetsPath(filename)
                    .use {
                        val resourceVersion = apiManager.languagePackVersionFD(it.fileDescriptor, it.startOffset, it.length)
                        val keyboardNames = apiManager.resourceKeyboardFDNames(it.fileDescriptor, it.startOffset, it.length)?.toList().orEmpty()
                        // The default layout is the engine's default name, else the first keyboard
                        // name, else an empty string.
                        LanguageResource(
                                locale = filename.locale(),
                                versionArray = parseVersionStringToArray(resourceVersion),
                                layouts = keyboardNames.layoutsWithoutDefault(),
                                defaultLayout = apiManager.defaultKeyboardFDName(it.fileDescriptor, it.startOffset, it.length)
                                        ?: keyboardNames.firstOrNull().orEmpty(),
                                path = assetFilePath(filename),
                                isAsset = true)
                    }

    private fun assetLanguageResources(): List<LanguageResource> =
            assetResources().map { assetLanguageResource(it) }

    /**
     * A null filter accepts every name, and a null listing gives an empty list.
     */
    private fun assets(filterWith: ((String) -> Boolean)?): List<String> =
            (context.assets.list(ASSETS_PATH))
                    ?.filter { filterWith?.invoke(it) ?: true }
                    .orEmpty()

    /**
     * Same reading as for assets, but the engine reads by absolute file path.
     */
    private fun downloadedLanguageResource(file: File): LanguageResource =
            file.absolutePath
                    .let {
                        val resourceVersion = apiManager.languagePackVersion(it)
                        val keyboardNames = apiManager.resourceKeyboardNames(it)?.toList().orEmpty()
                        LanguageResource(
                                locale = file.name.locale(),
                                versionArray = parseVersionStringToArray(resourceVersion),
                                layouts = keyboardNames.layoutsWithoutDefault(),
                                defaultLayout = apiManager.defaultKeyboardName(it)
                                        ?: keyboardNames.firstOrNull().orEmpty(),
                                path = it,
                                isAsset = false)
                    }

    private fun downloadedLanguageResources(): List<LanguageResource> =
            downloadedResourceFiles().map { downloadedLanguageResource(it) }

    /**
     * listFiles returns null when the folder is missing, which becomes an empty list.
     */
    private fun downloads(path: String, filterWith: ((String) -> Boolean)?): List<File> =
            File(path)
                    .listFiles()
                    ?.filter { filterWith?.invoke(it.name) ?: true }
                    .orEmpty()

    /**
     * Creates the missing parent folders as a side effect and returns the same file.
     */
    private fun File.ensureParentPathExists(): File =
            this.also { this.parentFile?.mkdirs() }

    /**
     * For example, "resourceArchive-en-US.jet" becomes "encrypted/resourceArchive-en-US.jet".
     */
    private fun assetFilePath(filename: String): String =
            "$ASSETS_PATH${File.separator}$filename"

    private fun assetsPath(filename: String): AssetFileDescriptor =
            context.assets.openFd(assetFilePath(filename))


    private fun assetResources(): List<String> =
            assets(::isResource)

    private fun downloadedResourceFiles(): List<File> =
            downloads(resourceFilesPath(), ::isResource)

    private fun resourceFilesPath(): String =
            filesPath + File.separator + RESOURCES_DOWNLOAD_PATH

    // Names starting with "*" mark the default layout
    private fun List<String>.layoutsWithoutDefault(): List<String> =
            filterNot { it.startsWith("*") }

    /**
     * Reads at most one downloaded pack and one asset pack for the locale and returns the higher
     * version. On a tie, maxByOrNull keeps the first element, which is the downloaded pack.
     */
    private fun loadLanguageResource(locale: String): LanguageResource? {

        val downloadedResource = downloadedResourceFiles()
                .find { it.name.locale() == locale }
                ?.let(::downloadedLanguageResource)

        val assetResource = assetResources()
                .find { it.locale() == locale }
                ?.let(::assetLanguageResource)

        val resources = listOfNotNull(downloadedResource, assetResource)

        return resources.maxByOrNull { it.parsedVersion }
    }

    // Callbacks

    internal fun onError(throwable: Throwable) {
        // Queued callbacks receive null, and the cached map is kept.
        Log.w("Fleksy", "Error loading language resource: ${throwable.message}", throwable)
        onResult(null)
    }

    /**
     * Clearing after the calls keeps a later scan from calling these callbacks again.
     */
    private fun onResult(resources: Map<String, LanguageResource>?) {
        callbacks.forEach { it?.invoke(resources) }
        callbacks.clear()
    }

    internal fun onSuccess(resources: List<LanguageResource>) {
        // The list is sorted by ascending version, so toMap keeps the last pack for each locale,
        // which is the highest version. For example, an asset pack at 1.0.0 and a download at
        // 1.2.0 for the same locale map to the download.
        languageResources = resources.map { it.locale to it }.toMap()
        onResult(languageResources)
    }

    // Access

    fun deleteLanguage(language: String) {
        // Removes the temporary file and then the final file; a missing file is ignored. The
        // cached map is not updated.
        resourceFileFor(language, TEMP_PREFIX).delete()
        resourceFileFor(language).delete()
    }

    val filesPath: String
        get() = context.filesDir.absolutePath

    /**
     * A pack loaded on a cache miss is not stored in the cache.
     */
    fun languageResourceFor(locale: String): LanguageResource? =
            languageResources?.get(locale) ?: loadLanguageResource(locale)

    fun refreshStoredLanguages(onResult: ((Map<String, LanguageResource>?) -> Unit)? = null) {

        onResult?.let { callbacks.add(onResult) }

        // A scan already running gets no second subscription; its result serves the newly queued
        // callback.
        if (disposable.isDisposed) {
            disposable = Single.fromCallable { storedLanguages() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(::onSuccess, ::onError)
        }
    }

    /**
     * For example, language "en-US" with TEMP_PREFIX gives
     * ".../Resources/temp_resourceArchive-en-US.jet".
     */
    fun resourceFileFor(language: String, prefix: String = ""): File =
            File("${resourceFilesPath()}${File.separator}${prefix}$RESOURCE_PREFIX$language$RESOURCE_SUFFIX")
                    .ensureParentPathExists()

    /**
     * Locales come from file names only, without opening any pack.
     */
    fun storedLocales(): Set<String> {
        val downloadedLocales = downloadedResourceFiles()
                .map { it.name }
                .map { it.locale() }

        val assetLocales = assetResources()
                .map { it.locale() }

        return (downloadedLocales + assetLocales).toSet()
    }

    companion object {

        private const val ASSETS_PATH = "encrypted"
        private const val RESOURCES_DOWNLOAD_PATH = "Resources"
        private const val RESOURCE_PREFIX = "resourceArchive-"
        private const val RESOURCE_SUFFIX = ".jet"
        const val TEMP_PREFIX = "temp_"

        /**
         * For example, "resourceArchive-en-US.jet" becomes "en-US".
         */
        private fun String.locale(): String =
                substringAfter(RESOURCE_PREFIX).substringBefore(RESOURCE_SUFFIX)

        /**
         * Names starting with TEMP_PREFIX fail the prefix check, so temporary files are left out
         * of every scan.
         */
        internal fun isResource(filename: String): Boolean =
                filename.startsWith(RESOURCE_PREFIX) && filename.endsWith(RESOURCE_SUFFIX)

        /**
         * Null becomes "0.0.0". Only the first three parts are kept, and any non-numeric part
         * becomes 0, so "3.x.7.9" gives [3, 0, 7] and "2.1" gives [2, 1].
         */
        @JvmStatic
        private fun parseVersionStringToArray(versionString: String?): List<Int> =
                (versionString ?: "0.0.0")
                        .split(".")
                        .let { versionParts ->
                            if (versionParts.isNotEmpty()) versionParts.take(3).map { version -> version.toIntOrNull() ?: 0 } else mutableListOf(0, 0, 0)
                        }

        /**
         * Applies the same file-name rules as the instance method, but needs only a Context and no
         * engine.
         */
        fun storedLocales(context: Context): Set<String> {

            val downloaded =
                    File("${context.filesDir.absolutePath}${File.separator}$RESOURCES_DOWNLOAD_PATH")
                            .listFiles()
                            ?.filter { isResource(it.name) }
                            ?.map { it.name.locale() }
                            .orEmpty()

            val assets =
                    context.assets.list(ASSETS_PATH)
                            ?.filter { isResource(it) }
                            ?.map { it.locale() }
                            .orEmpty()

            return (downloaded + assets).toSet()
        }
    }
}
