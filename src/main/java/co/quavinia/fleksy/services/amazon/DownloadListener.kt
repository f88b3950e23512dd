/*
 * Base listener with empty callbacks, so subclasses override only the events they need.
 */
package co.quavinia.fleksy.services.amazon

abstract class DownloadListener() {
    open fun onComplete() {}
    open fun onError(error: Throwable) {}
    open fun onProgress(bytesCurrent: Long, bytesTotal: Long) {}
}
