/*
 * Streams a bucket object from AmazonS3ClientWrapper into a local file on a shared cached thread
 * pool, and moves every callback to the main thread through a Handler. Progress is posted once per
 * buffer read, together with the total that the wrapper reports. Any exception while opening,
 * reading or writing deletes the destination and reports onError instead of onComplete.
 */
package co.quavinia.fleksy.services.amazon

import android.os.Handler
import android.os.Looper
import java.io.File
import java.util.concurrent.Executors

/**
 * Downloads one object of a bucket into a file on a background thread, reporting progress,
 * completion or the error to the listener on the main thread. A failed download leaves no file.
 */
class AmazonFileDownloader(
    private val bucket: String,
    private val key: String,
    private val clientWrapper: AmazonS3ClientWrapper
) {

    fun download(destination: File, listener: DownloadListener) {
        val mainHandler = Handler(Looper.getMainLooper())
        executor.execute {
            try {
                val (input, total) = clientWrapper.getObject(bucket, key)
                // Creates missing parent folders so that outputStream() does not fail on a new
                // path.
                destination.parentFile?.mkdirs()
                input.use { stream ->
                    destination.outputStream().use { out ->
                        val buffer = ByteArray(BUFFER_SIZE)
                        var current = 0L
                        while (true) {
                            val read = stream.read(buffer)
                            if (read < 0) break
                            out.write(buffer, 0, read)
                            current += read
                            // Copied into a val so that each posted lambda reports the count at
                            // its own read, not the final count; when the length is unknown, total
                            // is -1.
                            val progress = current
                            mainHandler.post { listener.onProgress(progress, total) }
                        }
                    }
                }
                mainHandler.post { listener.onComplete() }
            } catch (e: Exception) {
                destination.delete()
                mainHandler.post { listener.onError(e) }
            }
        }
    }

    companion object {
        private const val BUFFER_SIZE = 8192
        private val executor = Executors.newCachedThreadPool()
    }
}
