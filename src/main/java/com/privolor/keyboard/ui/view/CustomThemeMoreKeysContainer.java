/*
 * setCurrentTheme picks one drawable from the theme resources and falls back to the preview-text
 * background when that is missing. With no theme, no resources or no drawable, the current
 * background stays as it was.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.privolor.keyboard.model.Theme;

/**
 * The frame of the more-keys panel, drawn with the theme's popup background (a custom theme's
 * key background).
 */
public class CustomThemeMoreKeysContainer extends FrameLayout {
    public CustomThemeMoreKeysContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentTheme(final Theme theme) {
        if (theme == null || theme.getRes() == null) {
            return;
        }
        Drawable background = theme.isCustom() ? theme.getRes().keyBackgroundBottomLayer.drawable()
                : theme.getRes().popupBackground.drawable();
        if (background == null) {
            background = theme.getRes().previewTextBackground.drawable();
        }
        if (background != null) {
            // A new drawable from the constant state gives this view its own instance, so bounds
            // and state set here do not alter the theme's drawable object.
            setBackground(background.getConstantState() != null ? background.getConstantState().newDrawable() : background);
        }
    }
}
