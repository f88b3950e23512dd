/*
 * Immutable pair of a theme name and its ViewHelper, so each card carries the code that builds its
 * view (initView) and the code that binds data to an existing view (mapView).
 */
package com.privolor.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

/**
 * One page of the theme card pager: the theme's name and the helper that builds a card view and
 * binds this data to it.
 */
public class ThemeCardData {

    /** Builds a card view for the pager and binds a card's data to a (recycled) view. */
    public interface ViewHelper {
        View initView(ViewGroup parent, ThemeCardData data);

        void mapView(View view, ThemeCardData data);
    }

    private final String themeName;
    private final ViewHelper viewHelper;

    public ThemeCardData(String themeName, ViewHelper viewHelper) {
        this.themeName = themeName;
        this.viewHelper = viewHelper;
    }

    public String getThemeName() {
        return themeName;
    }

    public ViewHelper getViewHelper() {
        return viewHelper;
    }
}
