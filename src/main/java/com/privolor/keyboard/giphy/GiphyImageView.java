package com.privolor.keyboard.giphy;

import android.content.Context;
import android.widget.ImageView;

/**
 * Matches the parent height and takes its width from the drawable's aspect ratio.
 */
public class GiphyImageView extends ImageView {

    public GiphyImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable loaded yet, the view is measured as a square of the available height.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            int d = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(d, d);
        } else {
            // The width follows the aspect ratio, for example a 200x100 image at height 150 gives
            // width 300.
            int d = MeasureSpec.getSize(heightMeasureSpec);
            int h = getDrawable().getIntrinsicHeight();
            float f = getDrawable().getIntrinsicWidth() / (float) h;
            int width = (int) (d * f);
            setMeasuredDimension(width, d);
        }
    }
}
