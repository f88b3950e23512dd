/*
 * An ImageView that keeps the height it is given and sizes its width from that height.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.widget.ImageView;

public class GiphyImageView extends ImageView {

    public GiphyImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable it measures square, height by height. With a drawable, width is height
        // times intrinsic width over intrinsic height, truncated: height 200 with a 320x180 image
        // gives 355.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(height, height);
        } else {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int intrinsicHeight = getDrawable().getIntrinsicHeight();
            float aspectRatio = getDrawable().getIntrinsicWidth() / (float) intrinsicHeight;
            int width = (int) (height * aspectRatio);
            setMeasuredDimension(width, height);
        }
    }
}
