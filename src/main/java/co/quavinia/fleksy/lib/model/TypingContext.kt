/*
 * Holds typing text with a cursor range that defaults to the end of the text, as measured by
 * emojiCompatLength. Equality, hashing and toString use only the context, so two contexts with
 * different cursors compare equal.
 */
package co.quavinia.fleksy.lib.model

import co.quavinia.fleksy.lib.extensions.emojiCompatLength

data class TypingContext(val context: String) {
    // Cursor defaults to the end of the context
    var cursorStart: Int = context.emojiCompatLength
        private set
    var cursorEnd: Int = context.emojiCompatLength
        private set

    /**
     * Moves only cursorStart, so cursorEnd stays at the context's end.
     */
    constructor(context: String, cursor: Int) : this(context) {
        cursorStart = cursor
    }

    constructor(context: String, cursorStart: Int, cursorEnd: Int) : this(context) {
        this.cursorStart = cursorStart
        this.cursorEnd = cursorEnd
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is TypingContext) {
            return false
        }
        return this.context == other.context
    }

    override fun hashCode(): Int {
        return this.context.hashCode()
    }

    override fun toString(): String = "TypingContext(context=$context)"
}
