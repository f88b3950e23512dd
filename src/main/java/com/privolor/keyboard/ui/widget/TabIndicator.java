/*
 * Draws a single filled bar, barThickness pixels tall, along the bottom of the view. If
 * stripHeight is set, the bar sits along the bottom of the suggestions strip instead. init reads
 * the colour and both sizes from resources once. onDraw turns offset, length and tabIndex into the
 * bar's rectangle and draws nothing while the canvas, length or thickness is zero. setColor
 * invalidates, so the next onDraw repaints in the new colour.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import live.wallpaper.widgets3d.R;

public class TabIndicator extends View {
	Paint indicatorPaint;
	private Rect unitRect, bounds;
	private Bitmap colorBitmap;
	
	int color = Color.WHITE;
	int offset = 0;
	int length = 0;
	private int tabIndex;
	int barThickness = 0;
	int stripHeight = 0;
	
	public TabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	} 

	protected void init(Context context) {

        indicatorPaint = new Paint();
        color = context.getResources().getColor(R.color.white);
        indicatorPaint.setColor(color);
        barThickness = context.getResources().getDimensionPixelSize(R.dimen.padding_xsmall);

        colorBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        colorBitmap.eraseColor(color);

        bounds = new Rect();
        unitRect = new Rect(0, 0, 1, 1);

        stripHeight = context.getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);

	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (canvas.getWidth() == 0 || canvas.getHeight() == 0) {
			Log.d("TabIndicator", "onDraw no size ");
			return;
		}

		if(length == 0) {
			Log.d("TabIndicator", "onDraw() length = 0, returning");
			return;
        }

		if(barThickness == 0) {
			Log.d("TabIndicator", "onDraw() height = 0, returning");
			return;
        }

		// A positive stripHeight pins the bar's bottom to that height even in a taller canvas;
		// e.g. stripHeight 120 and barThickness 6 give top 114, bot 120.
		int bot = stripHeight > 0 ? stripHeight : canvas.getHeight();
		int top = bot - barThickness;
		// Bars sit side by side, each length wide: offset 10, tabIndex 2 and length 100 give left
		// 210 and right 310.
		int left = offset + tabIndex * length;
		int right = left + length;

		indicatorPaint.setColor(color);
		indicatorPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(left, top, right, bot, indicatorPaint);
		// Masking drops the alpha byte, so 0xFF336699 logs as "#336699".
		String hexColor = String.format("#%06X", (0xFFFFFF & color));
		Log.d("TabIndicator", "onDraw left "+left+" top "+top+" rig "+right+" bot "+bot +" color "+hexColor);
	}

	public void setColor(int clr) {
		color = clr;
		invalidate();
	}



}
