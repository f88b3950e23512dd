/*
 * Paints a keyboard key's background from the theme's resources in two layers: a bottom fill shape
 * and, when the theme has one, a top border. Each layer gets a cached MULTIPLY color filter, an
 * optional fixed alpha and an inset by the theme's key padding. Only the bottom layer is darkened
 * for pressed keys. The static arrays map the theme's 1-based shape and border values to drawable
 * ids. DrawKeyParams carries one draw call's inputs and can be reset for reuse.
 */
package com.privolor.keyboard.themeeditor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.model.Theme;

import java.util.HashMap;

import live.wallpaper.widgets3d.R;

public class CustomKeyRender {

    /**
     * Reused by every draw call for the pressed-key HSV conversion instead of allocating a new
     * array each time.
     */
    private static float[] hsvBuffer = new float[3];
    /**
     * Maps an ARGB int to its MULTIPLY filter. getColorFilter adds entries, and this class never
     * removes them.
     */
    private static HashMap colorFilterCache = new HashMap();
    /**
     * Theme shape and border values are 1-based, so value 1 means entry 0 of these arrays.
     */
    public static final int[] shapeBackgrounds = {R.drawable.editor_key_background_shape1, R.drawable.editor_key_background_shape2, R.drawable.editor_key_background_shape3};
    public static final int[] borderBackgrounds = {R.drawable.editor_key_background_border1, R.drawable.editor_key_background_border2, R.drawable.editor_key_background_border3};
    /**
     * Icons for the editor's shape buttons, in the same order as the two arrays above.
     */
    public static final int[] uiShapeDrawables = {R.drawable.editor_ui_key_shape1, R.drawable.editor_ui_key_shape2, R.drawable.editor_ui_key_shape3};
    public static final int[] uiBorderDrawables = {R.drawable.editor_ui_key_border1, R.drawable.editor_ui_key_border2, R.drawable.editor_ui_key_border3};

    public static void draw(DrawKeyParams params) {

        // Without a theme resource set, nothing is drawn and the error is only logged.
        if (params.theme == null || params.theme.getRes() == null) {
            Log.e("CustomKeyRender", "theme has no resource dictionary !!! ");
            return;
        }
        Drawable d = params.theme.getRes().keyBackgroundBottomLayer.drawable();
        // With custom shapes on, a theme shape value of 3 is drawn as shape value 2.
        // indexOfShape(shape2) is 1, plus 1 gives 2, which getShapeDrawable maps to
        // shapeBackgrounds[1].
        if (params.useCustomShapes) {
            if (isThirdShape(params.theme.getRes().keyBackgroundShapeIndex.value)) {
                d = CustomKeyRender.getShapeDrawable(params.theme, CustomKeyRender.indexOfShape(R.drawable.editor_key_background_shape2) + 1);
            }
        }
        int color = params.theme.getRes().colorKeyBottomLayer.intValue();
        // A pressed key's bottom color is darkened by scaling its HSV value by 0.8, so a value of
        // 1.0 becomes 0.8. Hue and saturation stay the same.
        if (params.key != null && params.key.isPressed()) {
            hsvBuffer[2] = 0f;
            hsvBuffer[1] = 0f;
            hsvBuffer[0] = 0f;
            Color.colorToHSV(color, hsvBuffer);
            hsvBuffer[2] *= 0.8f;
            color = Color.HSVToColor(hsvBuffer);
        }

        int alpha = params.alpha;
        // An alpha of 0 means none was requested, so the theme color keeps its own alpha. A
        // positive alpha replaces it.
        if (alpha > 0) {
            color = ColorUtils.setAlphaComponent(color, alpha);
        }
        d.setColorFilter(CustomKeyRender.getColorFilter(color));
        // The state is set so that a state-list drawable shows the matching look for the key.
        d.setState(params.state);
        Rect rect = d.getBounds();
        if (params.right != rect.right || params.bottom != rect.bottom) {
            // Bounds run from the padding's left and top to right and bottom minus the padding.
            // For example, right 100 with right padding 4 gives 96.
            d.setBounds(
                    params.theme.getCustomKeyPaddingRect().left,   // left
                    params.theme.getCustomKeyPaddingRect().top, // top
                    params.right - params.theme.getCustomKeyPaddingRect().right,
                    params.bottom - params.theme.getCustomKeyPaddingRect().bottom);
        }
        d.draw(params.canvas);

        d = params.theme.getRes().keyBackgroundTopLayer.drawable();
        // Themes without a top layer draw only the bottom shape.
        if (d == null) {
            return;
        }
        if (params.useCustomShapes) {
            // Same substitution as for the shape: border value 3 is drawn as border value 2, which
            // is borderBackgrounds[1].
            if (CustomKeyRender.isThirdShape(params.theme.getRes().keyBackgroundBorderIndex.value)) {
                d = CustomKeyRender.getBorderDrawable(params.theme, CustomKeyRender.indexOfShape(R.drawable.editor_key_background_shape2) + 1);
            }
        }

        // Unlike the bottom layer, the top layer is not darkened for pressed keys.
        color = params.theme.getRes().colorKeyTopLayer.intValue();

        alpha = params.alpha;
        if (alpha > 0) {
            color = ColorUtils.setAlphaComponent(color, alpha);
        }
        d.setColorFilter(CustomKeyRender.getColorFilter(color));
        d.setState(params.state);
        rect = d.getBounds();
        if (params.right != rect.right || params.bottom != rect.bottom) {
            d.setBounds(
                    params.theme.getCustomKeyPaddingRect().left,   // left
                    params.theme.getCustomKeyPaddingRect().top, // top
                    params.right - params.theme.getCustomKeyPaddingRect().right,
                    params.bottom - params.theme.getCustomKeyPaddingRect().bottom);
        }
        d.draw(params.canvas);
    }

    public static Drawable getDefaultShapeDrawable(Theme theme) {
        return getShapeDrawable(theme, theme.getRes().keyBackgroundShapeIndex.value);
    }

    /**
     * Converts the 1-based value to an array index, clamps it into 0..2 and logs whenever it had
     * to clamp. A value of 0 gives -1 and is drawn as entry 0; a value of 5 gives 4 and is drawn
     * as entry 2.
     */
    public static Drawable getShapeDrawable(Theme theme, int i) {
        int index = i - 1;
        int[] arr = shapeBackgrounds;
        int j = arr.length - 1;
        int clamped = Math.min(j, index);
        j = Math.max(clamped, 0);
        if (index != j) {
            Log.e("CustomKeyRender", "ERROR on index out of bounds " + index);
        }
        return theme.getContext().getResources().getDrawable(shapeBackgrounds[j]);
    }

    public static Drawable getDefaultBorderDrawable(Theme theme) {
        return getBorderDrawable(theme, theme.getRes().keyBackgroundBorderIndex.value);
    }

    /**
     * Unlike getShapeDrawable, an out-of-range value is logged and returns null instead of being
     * clamped, so callers must handle null.
     */
    public static Drawable getBorderDrawable(Theme theme, int i) {
        int index = i - 1;
        int[] arr = borderBackgrounds;
        int j = arr.length - 1;
        int clamped = Math.min(j, index);
        j = Math.max(clamped, 0);
        if (index != j) {
            Log.e("CustomKeyRender", "ERROR on index out of bounds " + index);
            return null;
        }
        return theme.getContext().getResources().getDrawable(borderBackgrounds[j]);
    }

    /**
     * Returns the 0-based position of a drawable id in shapeBackgrounds, or -1 if the id is
     * absent.
     */
    public static int indexOfShape(int i) {
        int j = 0;
        for (int resid : shapeBackgrounds) {
            if (resid == i) {
                return j;
            }
            j++;
        }
        return -1;
    }

    public static int indexOfBorder(int i) {
        int j = 0;
        for (int resid : borderBackgrounds) {
            if (resid == i) {
                return j;
            }
            j++;
        }
        return -1;
    }

    /**
     * Creates one filter per distinct color and returns the cached one on later calls with the
     * same color.
     */
    public static PorterDuffColorFilter getColorFilter(int i) {
        PorterDuffColorFilter porterDuffColorFilter = (PorterDuffColorFilter) colorFilterCache.get(i);
        if (porterDuffColorFilter == null) {
            porterDuffColorFilter = new PorterDuffColorFilter(i, PorterDuff.Mode.MULTIPLY);
            colorFilterCache.put(i, porterDuffColorFilter);
        }
        return porterDuffColorFilter;
    }

    /**
     * True only for value 3, because shape3 sits at index 2 and theme values are 1-based.
     */
    private static boolean isThirdShape(int i) {
        return i == CustomKeyRender.indexOfShape(R.drawable.editor_key_background_shape3) + 1;
    }

    /**
     * Mutable holder for one draw call's inputs. Each setter returns this so calls can be chained,
     * and reset restores every field to its default so one instance can be reused.
     */
    public static class DrawKeyParams {

        protected Theme theme;
        protected int right;
        protected int bottom;
        protected Canvas canvas;
        protected int[] state;
        protected Key key;
        protected boolean useCustomShapes;
        protected int alpha;

        public DrawKeyParams setTheme(Theme theme) {
            this.theme = theme;
            return this;
        }

        public DrawKeyParams setRight(int right) {
            this.right = right;
            return this;
        }

        public DrawKeyParams setBottom(int bottom) {
            this.bottom = bottom;
            return this;
        }

        public DrawKeyParams setCanvas(Canvas canvas) {
            this.canvas = canvas;
            return this;
        }

        public DrawKeyParams setState(int[] state) {
            this.state = state;
            return this;
        }

        public DrawKeyParams setKey(Key key) {
            this.key = key;
            return this;
        }

        public DrawKeyParams setUseCustomShapes(boolean useCustomShapes) {
            this.useCustomShapes = useCustomShapes;
            return this;
        }

        public DrawKeyParams setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public DrawKeyParams reset() {
            theme = null;
            right = 0;
            bottom = 0;
            canvas = null;
            state = null;
            key = null;
            useCustomShapes = false;
            alpha = 0;
            return this;
        }
    }
}
