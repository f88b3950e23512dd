/*
 * Hooks that let a row react when a drag picks it up and drops it.
 */
package com.privolor.keyboard.favoritesbar;

public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
