/*
 * Holds three colour entries for the native ad's call to action; it is immutable once built and
 * only passes the references through.
 */
package se;

/**
 * The colours taken from a thumbnail for the native ad's call to action: the most frequent vivid
 * colour (primary), the most frequent colour of all (secondary) and the caller's fallback. A
 * colour the image does not have is null.
 */
public class ColorPalette {

    /**
     * Wraps a single colour int, so that an absent colour can be expressed as a null entry rather
     * than as a reserved int value.
     */
    public static class NativeAdPalette {
        private final int color;

        public NativeAdPalette(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    private final NativeAdPalette primary;
    private final NativeAdPalette secondary;
    private final NativeAdPalette fallback;

    /**
     * References are stored as given and nothing is checked, so callers must null-check each
     * getter's result before calling getColor.
     */
    public ColorPalette(NativeAdPalette primary, NativeAdPalette secondary, NativeAdPalette fallback) {
        this.primary = primary;
        this.secondary = secondary;
        this.fallback = fallback;
    }

    public NativeAdPalette getPrimaryPalette() {
        return primary;
    }

    public NativeAdPalette getSecondaryPalette() {
        return secondary;
    }

    public NativeAdPalette getFallbackPalette() {
        return fallback;
    }
}
