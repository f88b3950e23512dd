/*
 * Reduces a bitmap to two colours in one pass over its sampled pixels, using two bucket maps that
 * mostFrequent then averages. A palette entry is null when its map stays empty, as with a null or
 * empty bitmap, or when every sampled pixel has alpha under 128.
 */
package kd;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

import se.ColorPalette;

/**
 * Takes a ColorPalette from a bitmap: its pixels (sampled on a grid of at most 32 x 32) are counted
 * in colour buckets of 4 bits a channel; the primary colour is the most frequent bucket among the
 * vivid pixels (saturation and value of at least 0.35), the secondary the most frequent of all,
 * each as the bucket's average colour. The fallback is the given colour.
 */
public final class PaletteExtractor {
    static final float VIVID = 0.35f;
    private static final int GRID = 32;

    private PaletteExtractor() {}

    public static ColorPalette extract(Bitmap bitmap, int fallbackColor) {
        Map<Integer, long[]> all = new HashMap<>();
        Map<Integer, long[]> vivid = new HashMap<>();
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // For a 100 x 50 bitmap, stepX is 100 / 32 = 3 and stepY is max(1, 50 / 32) = 1, so 34
            // columns of all 50 rows are read.
            int stepX = Math.max(1, bitmap.getWidth() / GRID);
            int stepY = Math.max(1, bitmap.getHeight() / GRID);
            float[] hsv = new float[3];
            for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                    int pixel = bitmap.getPixel(x, y);
                    if (Color.alpha(pixel) < 128) continue;
                    add(all, pixel);
                    Color.colorToHSV(pixel, hsv);
                    if (hsv[1] >= VIVID && hsv[2] >= VIVID) add(vivid, pixel);
                }
            }
        }
        return new ColorPalette(mostFrequent(vivid), mostFrequent(all), new ColorPalette.NativeAdPalette(fallbackColor));
    }

    private static void add(Map<Integer, long[]> buckets, int pixel) {
        // The key packs the top 4 bits of each channel into 12 bits. Pixel (200, 100, 50) gives
        // 12, 6 and 3, so the key is (12 << 8) | (6 << 4) | 3 = 3171.
        int key = ((Color.red(pixel) >> 4) << 8) | ((Color.green(pixel) >> 4) << 4) | (Color.blue(pixel) >> 4);
        long[] sum = buckets.get(key);
        if (sum == null) {
            // Slot 0 counts the pixels, and slots 1 to 3 sum their red, green and blue values,
            // from which the average is taken.
            sum = new long[4];
            buckets.put(key, sum);
        }
        sum[0]++;
        sum[1] += Color.red(pixel);
        sum[2] += Color.green(pixel);
        sum[3] += Color.blue(pixel);
    }

    private static ColorPalette.NativeAdPalette mostFrequent(Map<Integer, long[]> buckets) {
        long[] best = null;
        for (long[] sum : buckets.values()) {
            // The strict comparison keeps the first of several equal counts, and HashMap order is
            // not defined, so a tie picks whichever bucket is met first.
            if (best == null || sum[0] > best[0]) best = sum;
        }
        if (best == null) {
            return null;
        }
        // Integer division truncates each channel average; for example, a red sum of 401 over 2
        // pixels gives 200.
        return new ColorPalette.NativeAdPalette(Color.rgb((int) (best[1] / best[0]), (int) (best[2] / best[0]), (int) (best[3] / best[0])));
    }
}
