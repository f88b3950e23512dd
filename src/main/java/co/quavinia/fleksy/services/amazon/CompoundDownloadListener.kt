/*
 * Merges several file downloads into one outer listener: each child listener registers a state
 * entry, forwards its events here, and the outer listener sees summed progress, a single error,
 * and completion once all entries are done.
 */
package co.quavinia.fleksy.services.amazon

class CompoundDownloadListener(
    private val downloadListener: DownloadListener,
    private val successCallback: ((Boolean) -> Boolean)? = null
) : DownloadListener() {
    data class FileDownloadState(
        var bytesCurrent: Long = 0L,
        var bytesTotal: Long = 0L,
        var completed: Boolean = false,
        var error: Boolean = false
    )

    /**
     * Entries must be added before a child reports, since events from an unregistered listener
     * change no state.
     */
    private val progressMap = mutableMapOf<DownloadListener, FileDownloadState>()

    val progress: Map<DownloadListener, FileDownloadState>
        get() = progressMap

    fun addListener(listener: DownloadListener, expectedSize: Long = 0L) {
        progressMap[listener] = FileDownloadState(bytesTotal = expectedSize)
    }

    fun onComplete(listener: DownloadListener) {
        progressMap[listener]?.completed = true
        // Only finish once every tracked download has completed
        if (progressMap.isEmpty() || progressMap.values.all { it.completed }) {
            // With no callback the result counts as success; a false return turns completion into
            // an error.
            val success: Boolean = successCallback?.invoke(true) ?: true

            if (!success) {
                downloadListener.onError(IllegalStateException("Not all files where download successfully"))
            } else {
                downloadListener.onComplete()
            }
        }
    }

    fun onError(listener: DownloadListener, error: Throwable) {
        // Only the first error is reported
        if (progressMap.isEmpty() || progressMap.values.none { it.error }) {
            successCallback?.invoke(false)
            downloadListener.onError(error)
        }
        // Flagged after the check, so the first error sees no flagged entry and is passed on.
        progressMap[listener]?.error = true
    }

    fun onProgress(listener: DownloadListener, bytesCurrent: Long, bytesTotal: Long) {
        progressMap[listener]?.bytesCurrent = bytesCurrent
        progressMap[listener]?.bytesTotal = bytesTotal
        // For example, files at 30 of 100 and 50 of 200 bytes report 80 of 300.
        val totalProgress: Long = progressMap.values.sumOf { it.bytesCurrent }
        val totalMax: Long = progressMap.values.sumOf { it.bytesTotal }
        downloadListener.onProgress(totalProgress, totalMax)
    }
}
