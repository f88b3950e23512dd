/*
 * Each method sets a view's enabled state and its look together, so the two always agree. The
 * colours come from app resources, and dimming uses a fixed alpha.
 */
package com.privolor.keyboard.ui.widget;

import android.widget.ImageView;
import android.widget.TextView;

import live.wallpaper.widgets3d.R;

/**
 * Shows the rows of a customization page as active or not: an inactive row's texts are greyed
 * and its colour swatch is dimmed and cannot be tapped.
 */
public final class ActivationLayout {

    private ActivationLayout() {
    }

    public static void setTitleEnabled(TextView title, boolean enabled) {
        title.setEnabled(enabled);
        // setEnabled also stops a clickable view from reacting to taps while disabled.
        title.setTextColor(title.getResources().getColor(enabled ? R.color.activate_custom : R.color.activate_custom_notselected));
    }

    public static void setDescriptionEnabled(TextView description, boolean enabled) {
        description.setEnabled(enabled);
        description.setTextColor(description.getResources().getColor(enabled ? R.color.colorPrimary : R.color.activate_custom_notselected));
    }

    public static void setIconEnabled(ImageView icon, boolean enabled) {
        icon.setEnabled(enabled);
        // Fully opaque when enabled, 30 % opacity when not.
        icon.setAlpha(enabled ? 1f : 0.3f);
    }
}
