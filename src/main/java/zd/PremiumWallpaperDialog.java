/*
 * A dialog whose content is the inflated layout, closed by its premium_close view.
 */
package zd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import live.wallpaper.widgets3d.R;

/**
 * Tells that the selected wallpaper is a premium one, which this build does not download; its
 * button closes it.
 */
public class PremiumWallpaperDialog extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_wallpaper, container, false);
        // The listener is set each time the view is created, so it also works after the dialog is
        // recreated.
        view.findViewById(R.id.premium_close).setOnClickListener(v -> dismiss());
        return view;
    }
}
