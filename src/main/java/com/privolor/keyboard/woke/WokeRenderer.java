/*
 * Base GLSurfaceView.Renderer that owns a native renderer handle and forwards drawing, sizing and
 * settings to it. ready() needs both a non-zero handle and a current EGL context. Setters called
 * without these store pending values, which onSurfaceChanged replays right after resizing the
 * native side. Subclasses supply updateTheme, which is reached through tryUpdateTheme. The view
 * reference is kept with its predecessor, so a frame drawn after the view is cleared lets native
 * code finish with the old one.
 */
package com.privolor.keyboard.woke;

import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.Pair;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.utils.Wrapper;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

abstract class WokeRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "WokeRenderer";

    private boolean pendingGlview;
    private boolean pendingUpdateTheme;
    private WokeGLView glview;
    private WokeGLView prevGlview;
    private Pair<Float, Float> pendingKeyExtension;
    /**
     * Wrapped so that a deferred null animation is still distinct from no pending request.
     */
    private Wrapper<KeyAnimGroup> pendingPressAnim;
    private Wrapper<KeyAnimGroup> pendingIdleAnim;

    /**
     * Zero until onSurfaceCreated assigns it; package-visible so subclasses pass it to their own
     * native methods.
     */
    long nativeObj;

    //-------------------
    // Public API
    //-------------------

    @Override
    protected void finalize() throws Throwable {
        try {
            // Frees the native object when the renderer is finalized, and still runs the
            // superclass finalizer if that throws.
            release();
        } finally {
            super.finalize();
        }
    }

    public void sleep() {
        if (!ready()) return;

        nativeSleep(nativeObj);
    }

    public int getFPS() {
        if (!ready()) return 0;

        return nativeGetFPS(nativeObj);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // glview is null only after trySetRefs(null). Clearing prevGlview means later frames pass
        // null instead of the old view again.
        if (glview == null) {
            // No current view: let the native side finish with the previous one
            nativePrepareForLastDraw(nativeObj, prevGlview);
            prevGlview = null;
        }
        nativeDrawFrame(nativeObj);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Resized first, so every replayed value reaches a native object that already knows the
        // surface size.
        nativeChangeSize(nativeObj, width, height);
        if (pendingGlview) {
            trySetRefs(glview);
        }
        if (pendingUpdateTheme) {
            tryUpdateTheme();
        }
        if (pendingKeyExtension != null) {
            trySetKeyExtension(pendingKeyExtension);
        }
        if (pendingPressAnim != null) {
            trySetPressAnim(pendingPressAnim.get());
        }
        if (pendingIdleAnim != null) {
            trySetIdleAnim(pendingIdleAnim.get());
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Each surface creation replaces the handle; glview is still null here if trySetRefs has
        // not been called yet.
        nativeObj = nativeCreate(glview);
    }

    public void trySetKeyExtension(Pair<Float, Float> size) {
        if (!ready()) {
            pendingKeyExtension = size;
            return;
        } else {
            pendingKeyExtension = null;
        }

        nativeSetKeyExtension(nativeObj, size.first, size.second);
    }

    void trySetPressAnim(KeyAnimGroup animGroup) {
        if (!ready()) {
            pendingPressAnim = new Wrapper<>(animGroup);
            return;
        } else {
            pendingPressAnim = null;
        }

        nativeSetPressAnim(nativeObj, animGroup);
    }

    void trySetIdleAnim(KeyAnimGroup animGroup) {
        if (!ready()) {
            pendingIdleAnim = new Wrapper<>(animGroup);
            return;
        } else {
            pendingIdleAnim = null;
        }

        nativeSetIdleAnim(nativeObj, animGroup);
    }

    void trySetRefs(WokeGLView glview) {
        Log.d(TAG, "trySetRefs " + glview);

        // Only a non-null view is saved as the previous one, so setting null twice does not lose
        // it.
        if (this.glview != null) {
            prevGlview = this.glview;
        }

        // Stored before the readiness check so the replay in onSurfaceChanged sends the newest
        // view.
        this.glview = glview;

        if (!ready()) {
            pendingGlview = true;
            return;
        } else {
            pendingGlview = false;
        }

        nativeSetGLView(nativeObj, glview);
    }

    void doKeyAnimation(Key key) {
        if (!ready()) return;

        nativeDoKeyAnimation(nativeObj, key);
    }

    public void wakeup() {
        if (!ready()) return;

        nativeWakeup(nativeObj);
    }

    //-------------------
    // Private/Internal
    //-------------------

    protected abstract void updateTheme();

    protected static boolean noGLContext() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLContext context = egl.eglGetCurrentContext();
        // True whenever the calling thread has no current context, for example any thread other
        // than the GL thread.
        return context.equals(EGL10.EGL_NO_CONTEXT);
    }

    public void tryUpdateTheme() {
        if (!ready()) {
            Log.d(TAG, "Tried updateTheme but with no current context. Skipping...");
            pendingUpdateTheme = true;
            return;
        } else {
            pendingUpdateTheme = false;
        }

        updateTheme();
    }

    protected boolean ready() {
        // Both conditions are needed: the handle exists only after onSurfaceCreated, and native GL
        // calls need a current context on this thread.
        return nativeObj != 0 && !noGLContext();
    }

    private void release() {
        nativeRelease(nativeObj);
    }

    protected native void nativeSetKeyBgs(long nativeObj, WokeResources.KeyBg[] keyBackgrounds);

    private native void nativeChangeSize(long nativeObj, int width, int height);

    private native long nativeCreate(WokeGLView glview);

    private native void nativeDoKeyAnimation(long nativeObj, Key key);

    private native void nativeDrawFrame(long nativeObj);

    private native int nativeGetFPS(long nativeObj);

    private native void nativePrepareForLastDraw(long nativeObj, WokeGLView glview);

    private native void nativeRelease(long nativeObj);

    private native void nativeSetGLView(long nativeObj, WokeGLView glview);

    private native void nativeSetIdleAnim(long nativeObj, KeyAnimGroup animGroup);

    private native void nativeSetKeyExtension(long nativeObj, float width, float height);

    private native void nativeSetPressAnim(long nativeObj, KeyAnimGroup animGroup);

    private native void nativeSleep(long nativeObj);

    private native void nativeWakeup(long nativeObj);
}
