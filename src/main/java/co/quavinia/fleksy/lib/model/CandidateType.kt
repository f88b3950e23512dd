/*
 * Enumerates the kinds of suggestion a Candidate can be tagged with.
 */
package co.quavinia.fleksy.lib.model

enum class CandidateType {
    OTHER,
    AUTOCORRECTION,
    AUTOCOMPLETION,
    PREDICTION,
    EMOJI,
    DICTIONARY
}
