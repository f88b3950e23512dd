package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for androidndkgif's GifDecoder (a native GIF codec, not served): decodes every frame of
 * the file through the served pure-Java decoder of Glide (com.bumptech.glide:gifdecoder).
 */
public class GifDecoder {
    private final List<Bitmap> frames = new ArrayList<>();

    public boolean load(String path) {
        frames.clear();
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        try {
            if (decoder.read(Files.readAllBytes(Paths.get(path))) != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
                return false;
            }
        } catch (IOException e) {
            return false;
        }
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            frames.add(decoder.getNextFrame());
        }
        decoder.clear();
        return !frames.isEmpty();
    }

    public int frameNum() {
        return frames.size();
    }

    public Bitmap frame(int index) {
        return frames.get(index);
    }
}
