/*
 * Lets a card say, given a context, whether it is the selected one.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

/**
 * A card that can be the selected one.
 */
public interface ISelectableCard {
    boolean isSelected(Context context);
}
