/*
 * Wraps GLSurfaceView so that subclasses hear of the surface's loss and return through two hooks,
 * both empty by default; getRenderer hands back the renderer that draws on it.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

/**
 * The GL surface that a woke renderer draws the keyboard or its overlay on. It tells its
 * subclass when the surface goes away and when it is back.
 */
public abstract class WokeGLView extends GLSurfaceView {

    public WokeGLView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract WokeRenderer getRenderer();

    /** The surface is gone; what was drawn on it must be made again on the next one. */
    protected void onSurfaceDestroyed() {
    }

    /** A (new) surface is there. */
    protected void onSurfaceResumed() {
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        super.surfaceCreated(holder);
        // Runs after the base class has set up the new surface, so the hook sees it ready.
        onSurfaceResumed();
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        // Runs before the base class tears the surface down, while it still exists.
        onSurfaceDestroyed();
        super.surfaceDestroyed(holder);
    }
}
