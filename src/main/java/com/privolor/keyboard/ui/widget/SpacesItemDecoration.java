/*
 * Sets a RecyclerView item's gaps to spacing on chosen sides: left for the first two laid-out
 * positions, right for the last adapter item, and top for even adapter positions, bottom for odd
 * ones. With five items, positions 0, 2 and 4 get top gaps, 1 and 3 bottom gaps, and 4 the right
 * gap.
 */
package com.privolor.keyboard.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacesItemDecoration( int spacing )
    {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets( Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state )
    {
        int index = parent.getChildAdapterPosition( view );
        // Index of the last item; it is -1 when the state holds no items.
        int count = state.getItemCount() - 1;
        if ( parent.getChildLayoutPosition( view ) < 2 ) {
            outRect.left = this.spacing;
        }
        if ( index == count ) {
            outRect.right = this.spacing;
        }

        // A view without an adapter position has index -1, and -1 % 2 is -1 in Java, so it gets
        // the bottom gap.
        if ( (index % 2) == 0 ) {
            outRect.top = this.spacing;
        } else {
            outRect.bottom = this.spacing;
        }
    }
}
