package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.squareup.gifencoder.ImageOptions;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for androidndkgif's GifEncoder (a native GIF codec, not served): writes an animated GIF
 * of the frames it is given through the served pure-Java encoder com.squareup.gifencoder. A frame
 * of another size than init's is scaled to it.
 */
public class GifEncoder {
    public enum EncodingType { ENCODING_TYPE_SIMPLE_FAST }

    private int width;
    private int height;
    private OutputStream out;
    private com.squareup.gifencoder.GifEncoder encoder;

    /**
     * The type argument is ignored in this stub, unlike androidndkgif, where the encoding type
     * chooses which of its native encoders writes the file.
     */
    public void init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        out = new FileOutputStream(path);
        try {
            encoder = new com.squareup.gifencoder.GifEncoder(out, width, height, 0);
        } catch (IOException e) {
            throw new FileNotFoundException(path + ": " + e);
        }
    }

    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (bitmap == null || encoder == null) return false;
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            encoder.addImage(pixels, width, new ImageOptions().setDelay(delayMs, TimeUnit.MILLISECONDS));
            return true;
        } catch (IOException e) {
            android.util.Log.w("GifEncoder", "encodeFrame", e);
            return false;
        }
    }

    public void close() {
        if (encoder == null) return;
        try {
            encoder.finishEncoding();
            out.close();
        } catch (IOException e) {
            android.util.Log.w("GifEncoder", "close", e);
        }
        encoder = null;
    }
}
