/*
 * View helpers that render a view into a new bitmap, or run an action once on the view's next
 * global layout pass.
 */
package com.privolor.keyboard.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutUtil {

	public static Bitmap createViewBitmap(final View view, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		view.layout(0, 0, width, height);
		view.draw(canvas);
		return bitmap;
	}

	public static void runAfterLayout(final View view, final Runnable action) {
		runOnGlobalLayout(view, action, true);
	}

	/** Runs the action on the view's next layout, without asking for one. */
	public static void runOnLayout(final View view, final Runnable action) {
		runOnGlobalLayout(view, action, false);
	}

	public static void runOnGlobalLayout(final View view, final Runnable action, boolean requestLayout) {
		ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The observer is fetched again because the one captured at registration may no
				// longer be alive; removing the listener first makes the action run only once,
				// even when it is null.
				ViewTreeObserver observer = view.getViewTreeObserver();
				observer.removeOnGlobalLayoutListener(this);
				if (action != null) {
					action.run();
				}
			}
		});

		// Without a layout request, the action waits for whatever layout happens next.
		if (requestLayout) {
			view.requestLayout();
		}
	}
}
