/*
 * Lets a row ask its host to start dragging that row.
 */
package com.privolor.keyboard.favoritesbar;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
