package co.quavinia.fleksy.lib.extensions

import java.text.BreakIterator

internal val String.emojiCompatLength get() = BreakIterator.getCharacterInstance().run {
    setText(this@emojiCompatLength)
    // Counts grapheme clusters so that emoji made of several code points count as one
    var count = 0
    // The iterator starts before the first boundary, so an empty string yields zero and "ab"
    // yields two.
    while (next() != BreakIterator.DONE) count++
    count
}
