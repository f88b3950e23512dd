/*
 * Pairs a kind of dictionary change with the words or phrases it affects.
 */
package co.quavinia.fleksy.lib.model

data class DictionaryEvent(val eventType: EventType, val value: List<String>) {
    enum class EventType {
        ADD_WORDS,
        REMOVE_WORDS,
        ADD_PHRASES,
        REMOVE_PHRASES
    }
}
