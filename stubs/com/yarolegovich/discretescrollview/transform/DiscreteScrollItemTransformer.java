package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in (com.yarolegovich:discrete-scrollview is not served): changes an item by its distance
 * from the centre, position 0 at the centre and -1 / 1 one item to either side.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}
