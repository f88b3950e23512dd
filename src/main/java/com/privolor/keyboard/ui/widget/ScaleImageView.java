/*
 * Image view that sizes itself from the width it is offered. With both ratioWidth and ratioHeight
 * set, the height is width*ratioHeight/ratioWidth; otherwise it keeps the drawable's intrinsic
 * aspect ratio, or measures 0 by 0 without a drawable. An exception while measuring falls back to
 * normal ImageView measurement.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.privolor.keyboard.theme.supercolor.R;

public class ScaleImageView extends AppCompatImageView {
  private int ratioWidth = -1;
  private int ratioHeight = -1;

  public ScaleImageView(Context context, AttributeSet set) {
    super(context, set);
    this.readAttributes(set);
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray array = this.getContext().obtainStyledAttributes(attrs, R.styleable.ScaleImageParams);
    this.ratioWidth = array.getInt(R.styleable.ScaleImageParams_ratioWidth, -1);
    // -1 means unset.
    this.ratioHeight = array.getInt(R.styleable.ScaleImageParams_ratioHeight, -1);
    array.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      Drawable drawable = this.getDrawable();
      int size;
      // Zero counts as set, since only -1 means unset.
      if (this.ratioWidth >= 0 && this.ratioHeight >= 0) {
        size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Float division: width 300 at 16:9 gives 168.75, cast down to 168.
        this.setMeasuredDimension(size, (int) ((float) (this.ratioHeight * size) / this.ratioWidth));
      } else if (drawable == null) {
        this.setMeasuredDimension(0, 0);
      } else {
        size = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = drawable.getIntrinsicHeight();
        int width = drawable.getIntrinsicWidth();
        // Integer math: a 200x100 drawable at width 400 gives 100*400/200 = 200; an intrinsic
        // width of 0 throws ArithmeticException and reaches the fallback.
        this.setMeasuredDimension(size, height * size / width);
      }

    } catch (Exception e) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
