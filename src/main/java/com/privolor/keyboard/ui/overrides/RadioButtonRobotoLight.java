/*
 * Radio button that sets its typeface when constructed. It reuses the static cached typeface when
 * one is set, and otherwise reads the Roboto Light font from assets for that button.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class RadioButtonRobotoLight extends RadioButton {

    public RadioButtonRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadTypeface(context);
    }

    /**
     * The static field is read once into a local, so both checks in this method use the same
     * value.
     */
    private void loadTypeface(Context context) {
        Typeface cached = cachedTypeface;
        if (cached == null) {

            try {
                this.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));
            } catch (RuntimeException e) {
                // the font could not be loaded; keep the default typeface
            }
        } else {
            this.setTypeface(cached);
        }
    }
    public static Typeface cachedTypeface;

}
