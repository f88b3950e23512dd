/*
 * Without a theme or its resources, the text keeps the colour it already had.
 */
package com.privolor.keyboard.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privolor.keyboard.model.Theme;

/**
 * A key preview of a custom theme: its text is in the theme's key font colour.
 */
public class CustomThemeTextView extends TextView {
    public CustomThemeTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentTheme(final Theme theme) {
        if (theme != null && theme.getRes() != null) {
            // Only the text colour changes; size, font and content stay as they are.
            setTextColor(theme.getRes().keyFontColor.intValue());
        }
    }
}
