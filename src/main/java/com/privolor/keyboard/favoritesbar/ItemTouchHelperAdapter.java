/*
 * Callbacks a touch helper uses to move or remove list items by position.
 */
package com.privolor.keyboard.favoritesbar;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
