/*
 * Single-method callback through which code hands over a finished Bitmap.
 */
package com.privolor.keyboard.utils;

import android.graphics.Bitmap;

public interface ImgCallback {
	public void onBitmapReady(Bitmap bitmap);
}
