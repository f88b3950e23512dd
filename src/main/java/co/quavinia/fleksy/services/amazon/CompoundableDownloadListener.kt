/*
 * Child listener that registers itself with a compound listener when created and forwards each
 * event tagged with itself, so the compound can tell which download reported.
 */
package co.quavinia.fleksy.services.amazon

class CompoundableDownloadListener(
    private val compoundListener: CompoundDownloadListener,
    expectedSize: Long = 0L
) : DownloadListener() {

    init {
        compoundListener.addListener(this, expectedSize)
    }

    override fun onComplete() {
        compoundListener.onComplete(this)
    }

    override fun onError(error: Throwable) {
        compoundListener.onError(this, error)
    }

    override fun onProgress(bytesCurrent: Long, bytesTotal: Long) {
        compoundListener.onProgress(this, bytesCurrent, bytesTotal)
    }
}
