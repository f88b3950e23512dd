package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for androidndkgif's GifDecoder (a native GIF codec, not served): it decodes the file's
 * first frame with BitmapFactory, so every GIF reads as one frame.
 */
public class GifDecoder {
    private Bitmap first;

    public boolean load(String path) {
        first = BitmapFactory.decodeFile(path);
        return first != null;
    }

    public int frameNum() {
        return first == null ? 0 : 1;
    }

    public Bitmap frame(int index) {
        return index == 0 ? first : null;
    }
}
