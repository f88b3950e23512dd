/*
 * A transparent GL surface view that is added to the window's android.R.id.content container and
 * shows key previews and the more-keys panel through a WokeOverlayRenderer. Calls on the caller's
 * thread update the shown flags and visibility at once, then hand the drawing work to the GL
 * thread with queueEvent. Each dismissal also queues a request that restarts a 400 ms timer on the
 * main looper. When it fires, the view goes GONE only if no preview or panel has been shown since.
 */
package com.privolor.keyboard.woke;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.model.theme.ThemeResourceDict;

public class WokeOverlayView extends WokeGLView {

    private static final String TAG = "WokeOverlayView";

    /**
     * Created in setupGL from the constructor, so it is non-null once construction finishes.
     */
    public WokeOverlayRenderer renderer;

    /**
     * Written by the show and dismiss calls and read by hideIfIdle on the main looper once the
     * delay expires.
     */
    private boolean keyPreviewShown;
    private boolean moreKeysShown;

    /**
     * Bound to the main looper so that the visibility change runs on the UI thread even though
     * scheduleHide is called from the GL thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Hide view if all previews and panels were dismissed.
    private final Runnable hideRunnable = () -> hideIfIdle();

    //-------------------
    // Public API
    //-------------------

    public WokeOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupGL();
    }

    public void attachTo(final View view) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                addToContentView(view);
            }
        };

        // The retry runs once, on the calling thread's looper; if the container is still missing
        // then, addToContentView only logs a warning.
        if (findContentView(view) == null) {
            // Content view not found yet; try again on a later message
            new Handler().post(runnable);
        } else {
            runnable.run();
        }
    }

    public void dismissAllKeyPreviews() {
        keyPreviewShown = false;
        // Queued as a separate event after the hide, so the timer starts only once the GL work has
        // been issued.
        queueEvent(() -> {hideAllKeyPreviewsOnGlThread();});

        queueEvent(() -> {scheduleHide();});
    }

    public void dismissKeyPreview(int pointerTrackerId) {
        keyPreviewShown = false;
        queueEvent(() -> {hideKeyPreviewOnGlThread(pointerTrackerId);});

        queueEvent(() -> {scheduleHide();});
    }

    public void dismissMoreKeys() {
        moreKeysShown = false;
        queueEvent(() -> {hideMoreKeysOnGlThread();});

        queueEvent(() -> {scheduleHide();});
    }

    @Override
    protected WokeRenderer getRenderer() {
        return renderer;
    }

    public void refreshRefs() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread; the renderer defers the view if no context is current and
                // sends it after the next surface change.
                renderer.trySetRefs(WokeOverlayView.this);
            }
        });
    }

    public void showKeyPreview(Key key, int pointerTrackerId, TextView previewText, int x, int y,
                               int width, int height) {
        // Visibility and the flag are set before the GL work is queued, so a hide timer that is
        // already running sees the flag and keeps the view shown.
        setVisibility(View.VISIBLE);
        keyPreviewShown = true;
        queueEvent(() -> {showKeyPreviewOnGlThread(key, pointerTrackerId, previewText, x, y, width, height);});
    }

    public void showMoreKeys(View view, Keyboard keyboard, Bitmap panelBackground, float x, float y) {
        setVisibility(View.VISIBLE);
        moreKeysShown = true;
        // The panel position is read from the container's getX and getY when the event runs on the
        // GL thread, not when this method is called.
        queueEvent(() -> {showMoreKeysOnGlThread(keyboard, panelBackground, view);});
    }

    void updateThemeOnGlThread() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.tryUpdateTheme();
            }
        });
    }

    //-------------------
    // Private/Internal
    //-------------------

    private void addToContentView(View view) {
        ViewGroup contentView = findContentView(view);
        if (contentView == null) {
            Log.w(TAG, "Cannot find android.R.id.content view to add WokeKeyboardView");
        } else {
            contentView.addView(this);
            // The overlay starts GONE and becomes visible only on the first showKeyPreview or
            // showMoreKeys.
            setVisibility(GONE);
        }
    }

    private ViewGroup findContentView(View view) {
        View rootView = view.getRootView();
        if (rootView == null) return null;

        return rootView.findViewById(android.R.id.content);
    }

    private void scheduleHide() {
        // Removing the earlier callback restarts the countdown: dismissals at 0 ms and 300 ms give
        // a single idle check at about 700 ms.
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 400);
    }

    private void setupGL() {
        // Set EGL version.
        setEGLContextClientVersion(2);
        // Places the surface above the window so previews draw over the keyboard.
        setZOrderOnTop(true);

        setPreserveEGLContextOnPause(true);
        // 8-bit RGBA with no depth or stencil buffer, matching the RGBA_8888 surface format, so
        // untouched pixels can stay transparent.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        setRenderer(renderer = new WokeOverlayRenderer());
        // Frames are drawn only when a redraw is requested, not continuously.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private void hideAllKeyPreviewsOnGlThread() {
        renderer.hideAllKeyPreviews();
    }

    private void hideKeyPreviewOnGlThread(int pointerTrackerId) {
        renderer.hideKeyPreview(pointerTrackerId);
    }

    private void hideMoreKeysOnGlThread() {
        renderer.hideMoreKeys();
    }

    private void hideIfIdle() {
        if (!keyPreviewShown && !moreKeysShown) {
            setVisibility(GONE);
        }
    }

    private void showKeyPreviewOnGlThread(Key key, int pointerTrackerId, TextView previewText, int x,
                                          int y, int width, int height) {
        renderer.showKeyPreview(key, pointerTrackerId, previewText, x, y, width, height);
    }

    private void showMoreKeysOnGlThread(Keyboard keyboard, Bitmap panelBackground, View container) {
        renderer.showMoreKeys(keyboard, panelBackground, container.getX(),
                container.getY());
    }

    public void invalidateKey(final Key key) {
        if (key == null) {
            return;
        }

        // The queued event works on its own Key instance rather than on the caller's object.
        final Key copy = new Key(key);
        Log.d(TAG, "invalidateKey " + copy);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                renderer.doKeyAnimation(copy);
            }
        });
    }

    void setKeyExtension(ThemeResourceDict themeResourceDict) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // The width and height are read from the dictionary when the event runs on the GL
                // thread, not when this method is called.
                renderer.trySetKeyExtension(new Pair<>(
                        themeResourceDict.keyExtensionWidth.get(),
                        themeResourceDict.keyExtensionHeight.get())
                );
            }
        });
    }
}
