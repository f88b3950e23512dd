/*
 * A non-cancelable loading dialog inflated from its layout; it carries no arguments or state of
 * its own.
 */
package com.privolor.livewallpaper.helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import live.wallpaper.widgets3d.R;

/**
 * Shown by the unlock sheets while the rewarded video loads; they dismiss it when the ad shows or
 * fails. The user can't cancel it.
 */
public class UnlockWithVideoLoadingDialog extends DialogFragment {

    public static UnlockWithVideoLoadingDialog newInstance() {
        return new UnlockWithVideoLoadingDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back presses and taps outside do not close it, so it stays until the sheet that showed
        // it dismisses it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container; the dialog places the view itself.
        return inflater.inflate(R.layout.dialog_unlock_with_video_loading, container, false);
    }
}
