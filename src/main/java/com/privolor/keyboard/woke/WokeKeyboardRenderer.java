/*
 * Drives the native keyboard renderer from the GL thread. Each setter calls straight into native
 * code when ready(), and otherwise stores its argument in a pending field. onSurfaceCreated and
 * onSurfaceChanged replay those pending values, so callers may set the keyboard, effect, start
 * animation or video state before a GL context exists. The keyboard and its image stay in fields
 * so they can be resent after the surface is recreated. Video toggling hands the native
 * SurfaceTexture to a registered VideoTextureListener.
 */
package com.privolor.keyboard.woke;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;

import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.utils.Wrapper;
import com.privolor.keyboard.woke.startanimation.StartAnim;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class WokeKeyboardRenderer extends WokeRenderer {

    private static final String TAG = "WokeKeyboardRenderer";

    private boolean pendingHandleFirstFrame;
    /**
     * Boxed so that null means nothing is pending, which keeps it distinct from a pending false.
     */
    private Boolean pendingExecuteStartAnim;
    private String pendingEffect;
    /**
     * Wrapped so a deferred request to set a null start animation still leaves a non-null field,
     * distinct from no request.
     */
    private Wrapper<StartAnim> pendingStartAnim;
    private Boolean pendingVideoEnabled;
    /**
     * Set only when trySetKeyboard found no context; the keyboard and image fields are stored
     * either way.
     */
    private boolean pendingKeyboard;

    private Keyboard keyboard;
    private Bitmap keyboardImage;

    private VideoTextureListener videoListener;

    //-------------------
    // Public API
    //-------------------
    interface VideoTextureListener {
        void onVideoTextureUpdated(SurfaceTexture texture, boolean visible);
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The base call creates nativeObj, which the ready() checks in the calls below need to be
        // non-zero.
        super.onSurfaceCreated(gl, config);
        // Resends the stored keyboard so a recreated surface gets it again, even if it was already
        // sent to an earlier native object.
        trySetKeyboard(keyboard, keyboardImage);
        tryUpdateTheme();
        // Called even when pendingEffect is null, so null reaches nativeSetEffect;
        // onSurfaceChanged replays only a non-null effect.
        trySetEffect(pendingEffect);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The base call first resizes the native side and replays its own pending view, theme, key
        // extension and animations.
        super.onSurfaceChanged(gl, width, height);
        if (pendingKeyboard) {
            // trySetKeyboard was called before a GL context was available, so retry it now
            trySetKeyboard(keyboard, keyboardImage);
        }
        if (pendingVideoEnabled != null) {
            trySetVideoEnabled(pendingVideoEnabled);
        }

        // Checked after the video replay: replaying a pending false clears
        // pendingHandleFirstFrame, so a deferred first frame is then dropped.
        if (pendingHandleFirstFrame) {
            tryHandleFirstFrame();
        }

        if (pendingEffect != null) {
            trySetEffect(pendingEffect);
        }

        if (pendingStartAnim != null) {
            // The wrapped value may be null and is forwarded as it is.
            trySetStartAnim(pendingStartAnim.get());
        }

        if (pendingExecuteStartAnim != null) {
            tryExecuteStartAnim(pendingExecuteStartAnim);
        }
    }

    void onTouchAtPosition(float x, float y) {
        // Touches arriving without a context are dropped, not deferred.
        if (!ready()) return;

        nativeOnTouchAtPosition(nativeObj, x, y);
    }

    void setDimBackground(boolean dim) {
        if (!ready()) return;

        nativeSetDimBackground(nativeObj, dim);
    }

    void setVideoTextureListener(VideoTextureListener videoListener) {
        this.videoListener = videoListener;
    }

    Bitmap takeScreenshot() {
        // Returns null when there is no native object or current context.
        if (!ready()) return null;

        return nativeTakeScreenshot(nativeObj);
    }

    /**
     * Only the last deferred value is kept, so two early calls with true then false replay false.
     */
    void tryExecuteStartAnim(boolean immediate) {
        if (!ready()) {
            pendingExecuteStartAnim = immediate;
            return;
        } else {
            pendingExecuteStartAnim = null;
        }

        nativeExecuteStartAnim(nativeObj, immediate);
    }

    void tryHandleFirstFrame() {
        if (!ready()) {
            Log.d(TAG, "Tried tryHandleFirstFrame but with no current context. Skipping...");
            pendingHandleFirstFrame = true;
            return;
        } else {
            pendingHandleFirstFrame = false;
        }

        // Passes true for ignoreDelay; disabling video passes false instead.
        nativeOnVideoReady(nativeObj, true);
    }

    void trySetEffect(String effect) {
        if (!ready()) {
            Log.d(getClass().getSimpleName(), "Tried trySetEffect but with no current context. Skipping...");
            pendingEffect = effect;
            return;
        } else {
            pendingEffect = null;
        }

        nativeSetEffect(nativeObj, effect);
    }

    public void trySetKeyboard(Keyboard keyboard, Bitmap keyboardImage) {
        this.keyboard = keyboard;
        // Compared by reference: passing the same bitmap keeps it, while a different one (null
        // included) recycles the old bitmap first, so callers must not use the old one afterwards.
        if (this.keyboardImage != keyboardImage) {
            tryReleaseKeyboardImage();
        }
        this.keyboardImage = keyboardImage;

        // The fields are updated before this check so a later retry sends the newest keyboard and
        // image.
        if (!ready()) {
            Log.d(TAG, "Tried trySetKeyboard but with no current context. Skipping...");
            pendingKeyboard = true;
            return;
        } else {
            pendingKeyboard = false;
        }

        nativeSetKeyboard(nativeObj, this.keyboard, this.keyboardImage);
    }

    void trySetStartAnim(StartAnim startAnim) {
        if (!ready()) {
            pendingStartAnim = new Wrapper<>(startAnim);
            return;
        } else {
            pendingStartAnim = null;
        }

        nativeSetStartAnim(nativeObj, startAnim);
    }

    void trySetVideoEnabled(boolean enable) {
        if (!ready()) {
            Log.d(TAG, "Tried trySetVideoEnabled but with no current context. Skipping...");
            pendingVideoEnabled = new Boolean(enable);
            return;
        } else {
            pendingVideoEnabled = null;
        }

        // Enabling reports the new texture as visible only when no start animation is running. The
        // listener must already be set via setVideoTextureListener.
        if (enable) {
            videoListener.onVideoTextureUpdated(nativeCreateVideoTexture(nativeObj),
                    !nativeIsRunningStartAnim(nativeObj));
        } else {
            // Disabling releases the texture, reports video as not ready, gives the listener a
            // null texture marked visible, and cancels any deferred first frame.
            nativeReleaseVideoTexture(nativeObj);
            nativeOnVideoReady(nativeObj, false);
            videoListener.onVideoTextureUpdated(null, true);
            pendingHandleFirstFrame = false;
        }
    }

    //-------------------
    // Private/Internal
    //-------------------
    @Override
    protected void updateTheme() {
        Bitmap background = WokeResources.keyboardBackground;
        // Without a loaded background nothing is sent, not even the key backgrounds.
        if (background == null) return;

        nativeSetKeyboardBg(nativeObj, background);

        nativeSetKeyBgs(nativeObj, WokeResources.keyBackgrounds);
    }

    private void tryReleaseKeyboardImage() {
        // Recycling frees the pixels, and clearing the field stops a second recycle of the same
        // bitmap.
        if (keyboardImage == null) return;

        keyboardImage.recycle();
        keyboardImage = null;
    }

    private native void nativeExecuteStartAnim(long nativeObj, boolean immediate);

    private native SurfaceTexture nativeCreateVideoTexture(long nativeObj);

    private native boolean nativeIsRunningStartAnim(long nativeObj);

    private native void nativeOnTouchAtPosition(long nativeObj, float x, float y);

    private native void nativeOnVideoReady(long nativeObj, boolean ignoreDelay);

    private native void nativeReleaseVideoTexture(long nativeObj);

    private native void nativeSetDimBackground(long nativeObj, boolean dim);

    private native void nativeSetEffect(long nativeObj, String effect);

    private native void nativeSetKeyboard(long nativeObj, Keyboard keyboard, Bitmap keyboardImage);

    private native void nativeSetKeyboardBg(long nativeObj, Bitmap background);

    private native void nativeSetStartAnim(long nativeObj, StartAnim startAnim);

    private native Bitmap nativeTakeScreenshot(long nativeObj);
}
