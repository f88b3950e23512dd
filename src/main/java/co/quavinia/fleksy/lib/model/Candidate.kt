package co.quavinia.fleksy.lib.model

/**
 * Represents a typing suggestion candidate
 */
data class Candidate(val label: String, val type: CandidateType, val score: Float, val replacements: List<Replacement>)
