/*
 * The package name travels from newInstance through the fragment arguments to the click handler.
 * The framework keeps those arguments when it recreates the fragment, so the name is still there
 * after recreation, and the sheet holds no other state.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.livewallpaper.events.OnApplyPackage;

import live.wallpaper.widgets3d.R;

/**
 * Offers to apply a wallpaper that was just unlocked: its button posts OnApplyPackage for the
 * package, through the wallpaper's preview screen, and closes the sheet.
 */
public class ApplyWallpaperBSD extends BottomSheetDialogFragment {

    /**
     * Build the sheet with this factory, not the constructor: the click handler reads
     * arg_package_name through requireArguments, which throws when no arguments were set.
     */
    public static ApplyWallpaperBSD newInstance(String packageName) {
        ApplyWallpaperBSD f = new ApplyWallpaperBSD();
        Bundle args = new Bundle();
        args.putString("arg_package_name", packageName);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_apply_wallpaper, container, false);
        view.findViewById(R.id.apply_wallpaper).setOnClickListener(v -> {
            // The event goes out before the sheet is dismissed. Whatever subscribes to
            // OnApplyPackage on the global bus does the applying; this sheet only asks.
            GlobalEventBus.getInstance().post(OnApplyPackage.newBuilder()
                    .packageName(requireArguments().getString("arg_package_name"))
                    .showPreviewScreen(true)
                    .build());
            dismiss();
        });
        return view;
    }
}
