package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for DiscreteScrollView's orientation (com.yarolegovich:discrete-scrollview is not
 * served): the axis the items scroll along.
 */
public enum DSVOrientation {
    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    final int recyclerOrientation;

    DSVOrientation(int recyclerOrientation) {
        this.recyclerOrientation = recyclerOrientation;
    }
}
