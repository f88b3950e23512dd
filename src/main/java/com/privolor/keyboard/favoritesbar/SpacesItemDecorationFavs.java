/*
 * Adds fixed spacing around each RecyclerView item: the same gap on the left and right, and a
 * separate gap below.
 */
package com.privolor.keyboard.favoritesbar;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecorationFavs extends RecyclerView.ItemDecoration {
    private int bottomSpacing;
    private long sideSpacing;

    public SpacesItemDecorationFavs(long sideSpacing, int bottomSpacing) {
        this.sideSpacing = sideSpacing;
        this.bottomSpacing = bottomSpacing;
    }

    /**
     * Every item gets the same offsets, so neighbours end up two side gaps apart. The long side
     * spacing is cast to int.
     */
    @Override
    public void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
        super.getItemOffsets(rect, view, recyclerView, state);
        rect.left = (int) this.sideSpacing;
        rect.right = (int) this.sideSpacing;
        rect.bottom = this.bottomSpacing;
    }
}
