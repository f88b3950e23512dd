/*
 * Loads an item's preview into the given ImageView and reports through the callback whether it
 * loaded.
 */
package com.privolor.livewallpaper.data;

import android.widget.ImageView;

import com.privolor.keyboard.IOnResult;

/**
 * Something whose preview image can be shown in an ImageView.
 */
public interface IPreviewLoader {
    void loadPreviewInto(ImageView imageView, IOnResult<Boolean> onFinishedLoading);
}
