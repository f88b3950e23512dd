/*
 * Gson fills these classes by field name, and any level missing from the answer stays null. A
 * caller walking data, images, fixedWidthDownsampled and url has to check each step.
 */
package com.privolor.keyboard.giphy;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of a GIPHY list answer (trending or search): data[] of GIFs or stickers, each with
 * the URLs of its renditions. Only the fixed-width downsampled rendition is read.
 */
public class GiphyModel {
    private List<GifElement> data;

    public List<GifElement> getData() {
        return data;
    }

    public static class GifElement {
        private Images images;

        public Images getImages() {
            return images;
        }
    }

    public static class Images {
        /**
         * Maps the JSON key onto this field; other renditions in the answer are ignored.
         */
        @SerializedName("fixed_width_downsampled")
        private Image fixedWidthDownsampled;

        public Image getFixedWidthDownsampled() {
            return fixedWidthDownsampled;
        }
    }

    public static class Image {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
