/*
 * Draws key previews and the more-keys panel on the overlay GL surface. The theme is pushed when
 * the surface is created; if no context is current it is deferred, and the base class replays it
 * after a surface change. updateTheme keeps only the key backgrounds attached to a key with code
 * -18, then sends the panel n-patch. The show and hide calls do nothing unless ready(), so
 * requests made without a context are lost rather than queued.
 */
package com.privolor.keyboard.woke;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.utils.LayoutUtil;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class WokeOverlayRenderer extends WokeRenderer implements IWokeOverlayRenderer {

    //-------------------
    // Public API
    //-------------------

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        // Goes through tryUpdateTheme so the update is deferred instead of run without a current
        // context.
        tryUpdateTheme();
    }

    //-------------------
    // Private/Internal
    //-------------------
    @Override
    protected void updateTheme() {
        // With no key backgrounds loaded, the panel n-patch is not sent either.
        if (WokeResources.keyBackgrounds == null) return;

        // Keep only the backgrounds that cover a key with code -18
        List<WokeResources.KeyBg> keyPreviewBackgrounds = new ArrayList<>();

        // The break adds each background at most once: a background covering keys with codes 97,
        // -18 and -18 is added a single time, as soon as the first -18 key is reached.
        for (WokeResources.KeyBg keyBg : WokeResources.keyBackgrounds) {
            for (Key key : keyBg.keys) {
                if (key.getCode() == -18) {
                    keyPreviewBackgrounds.add(keyBg);
                    break;
                }
            }
        }

        // An empty array is sent when no background covers a -18 key.
        nativeSetKeyBgs(nativeObj, keyPreviewBackgrounds.toArray(
                new WokeResources.KeyBg[keyPreviewBackgrounds.size()]));

        nativeSetMoreKeysBg(nativeObj, WokeResources.panelPatch);
    }

    public void hideAllKeyPreviews() {
        if (!ready()) return;

        nativeHideAllKeyPreviews(nativeObj);
    }

    public void hideKeyPreview(int pointerTrackerId) {
        if (!ready()) return;

        nativeHideKeyPreview(nativeObj, pointerTrackerId);
    }

    public void hideMoreKeys() {
        if (!ready()) return;

        nativeHideMoreKeys(nativeObj);
    }

    public void showKeyPreview(Key key, int pointerTrackerId, TextView previewText, int x, int y,
                               int width, int height) {
        if (!ready()) return;

        // Renders the TextView into a bitmap of the preview's width and height. The bitmap is
        // recycled as soon as the native call returns, so Java keeps no copy.
        Bitmap image = LayoutUtil.createViewBitmap(previewText, width, height);
        nativeShowKeyPreview(nativeObj, key.getCode(), pointerTrackerId, image, x, y, width, height);
        image.recycle();
    }

    public void showMoreKeys(Keyboard keyboard, Bitmap panelBackground, float x, float y) {
        if (!ready()) return;

        nativeShowMoreKeys(nativeObj, keyboard, panelBackground, x, y);
    }

    private native void nativeHideAllKeyPreviews(long nativeObj);

    private native void nativeHideKeyPreview(long nativeObj, int pointerId);

    private native void nativeHideMoreKeys(long nativeObj);

    private native void nativeSetMoreKeysBg(long nativeObj, WokeResources.NPatch panelNPatch);

    private native void nativeShowKeyPreview(long nativeObj, int code, int pointerTrackerId,
                                             Bitmap previewImage, int x, int y, int width, int height);

    private native void nativeShowMoreKeys(long nativeObj, Keyboard keyboard, Bitmap panelBackground,
                                           float x, float y);
}
