/*
 * Receives a callback prediction's outcome: the candidate list on success, or the throwable on
 * failure.
 */
package co.quavinia.fleksy.lib.api

import co.quavinia.fleksy.lib.model.Candidate

interface Listener {
    fun onSuccess(result: List<Candidate>)
    fun onError(throwable: Throwable)
}
