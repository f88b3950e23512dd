/*
 * Downloads a language's dictionary resources from a storage bucket into "temp_"-prefixed files,
 * then checks each against its manifest MD5 and moves it to its final path. downloadLanguage pairs
 * each manifest entry with a temporary destination, starts one AmazonFileDownloader per pair and
 * hands them listeners built from a CompoundDownloadListener, whose callback runs
 * onLanguageFilesDownloaded with the success flag. initialize must run first, since the bucket is
 * read when each download starts.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.amazon.AmazonFileDownloader
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.amazon.CompoundDownloadListener
import co.quavinia.fleksy.services.amazon.CompoundableDownloadListener
import co.quavinia.fleksy.services.amazon.DownloadListener
import co.quavinia.fleksy.services.languages.models.LanguagesManifest
import co.quavinia.fleksy.services.languages.models.LanguagesManifest.LanguageResourceType.DICTIONARY
import java.io.File
import java.security.MessageDigest

internal class LanguageFilesProvider(
        private val clientWrapper: AmazonS3ClientWrapper,
        private val resourceProvider: LanguageResourceProvider
) {

    /**
     * Set only by initialize; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var bucket: String

    /**
     * A null checksum is accepted without reading the file. Otherwise the digest is written as two
     * lowercase hex digits per byte, so a match needs the manifest value in that same lowercase
     * form.
     */
    private fun checksumValidation(file: File, validChecksum: String?): Boolean {
        if (validChecksum == null) {
            return true
        }

        if (file.exists().not()) {
            return false
        }

        // Reads the whole file into memory before hashing.
        val fileChecksum = MessageDigest.getInstance("MD5").digest(file.readBytes())
        val expectedChecksum = fileChecksum.joinToString("") { "%02x".format(it) }
        return expectedChecksum == validChecksum
    }

    /**
     * Only DICTIONARY resources get a path. With the default empty prefix this is the final
     * location, and with "temp_" it is the download target.
     */
    private fun languageFilePath(externalResource: LanguagesManifest.LanguageExternalResource,
                                 prefix: String = ""): File? {
        return when (externalResource.type) {
            DICTIONARY -> resourceProvider.resourceFileFor(externalResource.language, prefix)
            else -> null
        }
    }

    // Verified temporary downloads are moved to their final path; failed ones are removed.
    private fun onLanguageFilesDownloaded(files: List<Pair<LanguagesManifest.LanguageExternalResource, File>>,
                                          success: Boolean): Boolean {
        // Turns false if any single file fails, even when the others were moved.
        var ready = true

        for ((externalResource, file) in files) {
            if (success && checksumValidation(file, externalResource.checksum)) {
                // A null checksum passes even for a missing file, so existence is checked again
                // here.
                if (file.exists()) {
                    languageFilePath(externalResource)?.let { file.renameTo(it) }
                } else {
                    ready = false
                }
            } else {
                ready = false
                file.delete()
            }
        }

        return ready
    }

    /**
     * Returns the downloader so the caller keeps a handle on the running transfer.
     */
    fun downloadExternalResource(destination: File,
                                 languageExternalResource: LanguagesManifest.LanguageExternalResource,
                                 listener: DownloadListener): AmazonFileDownloader {
        val filePath = languageExternalResource.path
        val fileDownloader = AmazonFileDownloader(bucket, filePath, clientWrapper)
        fileDownloader.download(destination, listener)
        return fileDownloader
    }

    fun downloadLanguage(languageFiles: LanguageResourceFiles, downloadListener: DownloadListener) {
        val files = languageFiles.files

        val newFiles = files.entries.
                mapNotNull {
                    val externalResource = it.value
                    // Entries without a path are dropped, so non-dictionary resources are never
                    // downloaded.
                    val destinationFile = languageFilePath(externalResource, prefix = "temp_")

                    if (destinationFile != null) {
                        externalResource to destinationFile
                    } else {
                        null
                    }
                }

        val listener = CompoundDownloadListener(downloadListener) { onLanguageFilesDownloaded(newFiles, it) }
        newFiles.forEach { downloadExternalResource(it.second, it.first, CompoundableDownloadListener(listener, it.first.size)) }
        // With nothing to download, no listener would ever fire, so the error is reported
        // directly.
        if (newFiles.isEmpty()) {
            downloadListener.onError(java.lang.IllegalStateException("No files to download"))
        }
    }

    fun initialize(bucket: String) {
        this.bucket = bucket
    }

}
