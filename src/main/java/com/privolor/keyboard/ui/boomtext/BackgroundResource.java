/*
 * Describes one background: a type tag from the three constants, image and thumbnail sources, and
 * an optional in-memory bitmap.
 */
package com.privolor.keyboard.ui.boomtext;

import android.graphics.Bitmap;

public class BackgroundResource {
    public static final String TYPE_BITMAP = "bitmap";
    public static final String TYPE_GIF = "gif";
    public static final String TYPE_IMAGE = "png";

    String type;
    String image;
    String thumb;
    Bitmap bitmap;
}
