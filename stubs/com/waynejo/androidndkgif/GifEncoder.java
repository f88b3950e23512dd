package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for androidndkgif's GifEncoder (a native GIF codec, not served): Android has no GIF
 * writer, so close() writes the last frame given as a PNG image to the output path.
 */
public class GifEncoder {
    public enum EncodingType { ENCODING_TYPE_SIMPLE_FAST, ENCODING_TYPE_FAST, ENCODING_TYPE_NORMAL_LOW_MEMORY, ENCODING_TYPE_STABLE_HIGH_MEMORY }

    private String path;
    private Bitmap last;

    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        if (!new java.io.File(path).canWrite()) throw new FileNotFoundException(path);
        this.path = path;
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (bitmap != null) last = bitmap;
        return bitmap != null;
    }

    public void close() {
        if (path == null || last == null) return;
        try (FileOutputStream out = new FileOutputStream(path)) {
            last.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            android.util.Log.w("GifEncoder", "close", e);
        }
    }
}
