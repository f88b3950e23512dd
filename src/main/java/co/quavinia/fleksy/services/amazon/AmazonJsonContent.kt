/*
 * Caches one parsed JSON object per instance. The first content call reads and parses it on a
 * shared background pool, stores a non-null result and posts it to the main thread; later calls
 * get the cached value. Subclasses only name the bucket and key.
 */
package co.quavinia.fleksy.services.amazon

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import java.io.InputStreamReader
import java.util.concurrent.Executors

/**
 * A JSON object of a bucket (getBucketName, getKey) read into a model of the given class. Once read
 * it is kept until resetContent; content() gives it on the main thread, or null when it can't be
 * read or parsed.
 */
abstract class AmazonJsonContent<T>(
    private val type: Class<T>,
    private val gson: Gson,
    private val clientWrapper: AmazonS3ClientWrapper
) {

    @Volatile
    private var content: T? = null

    abstract fun getBucketName(): String

    abstract fun getKey(): String

    fun resetContent() {
        content = null
    }

    fun content(onResult: (T?) -> Unit) {
        // When a value is cached, onResult runs at once on the caller's thread, before content
        // returns.
        content?.let {
            onResult(it)
            return
        }
        val mainHandler = Handler(Looper.getMainLooper())
        executor.execute {
            val result = try {
                clientWrapper.getObject(getBucketName(), getKey()).first
                    .use { gson.fromJson(InputStreamReader(it, Charsets.UTF_8), type) }
            } catch (e: Exception) {
                Log.w("AmazonJsonContent", "Can't read ${getBucketName()}/${getKey()}", e)
                null
            }
            // A failed or null parse is not cached, so the next call reads again; calls made
            // before the first read completes each start their own read.
            if (result != null) {
                content = result
            }
            mainHandler.post { onResult(result) }
        }
    }

    companion object {
        private val executor = Executors.newCachedThreadPool()
    }
}
