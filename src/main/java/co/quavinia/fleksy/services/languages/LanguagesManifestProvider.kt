/*
 * Supplies the languages manifest, read as JSON from key "v2/manifest.json" in an S3 bucket
 * through the AmazonJsonContent base. initialize must set the bucket before any read.
 */
package co.quavinia.fleksy.services.languages

import co.quavinia.fleksy.services.amazon.AmazonJsonContent
import co.quavinia.fleksy.services.amazon.AmazonS3ClientWrapper
import co.quavinia.fleksy.services.languages.models.LanguagesManifest

import com.google.gson.Gson

internal class LanguagesManifestProvider(gson: Gson, clientWrapper: AmazonS3ClientWrapper) :
        AmazonJsonContent<LanguagesManifest>(LanguagesManifest::class.java, gson, clientWrapper) {

    private var isInitialised = false
    private lateinit var _bucketName: String
    override fun getBucketName(): String = _bucketName
    override fun getKey(): String = "v2/manifest.json"

    /**
     * Only the first call sets the bucket; later calls are ignored, even with another bucket.
     */
    fun initialize(bucket: String) {
        if (!isInitialised) {
            _bucketName = bucket
            resetContent()
            isInitialised = true
        }
    }

}
