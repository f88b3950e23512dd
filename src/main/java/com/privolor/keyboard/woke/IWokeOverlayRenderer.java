package com.privolor.keyboard.woke;

/**
 * Marks the renderer of the overlay that shows key previews and the more-keys panel above the
 * keyboard.
 */
interface IWokeOverlayRenderer {
}
