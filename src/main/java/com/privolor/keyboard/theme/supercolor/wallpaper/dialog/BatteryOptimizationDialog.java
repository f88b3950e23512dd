/*
 * Shows a warning dialog about battery optimization with three controls: close, learn more and OK.
 * onCreateView inflates the layout and, when the fragment is shown as a dialog, removes the title
 * and makes the window background transparent. onViewCreated then binds each control to a private
 * handler. OK hands off to Utility, which either asks the system to exempt the app from
 * optimization or opens the battery-saving settings.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.help.HelpActivity;
import com.privolor.livewallpaper.util.Utility;

public class BatteryOptimizationDialog extends DialogFragment {


    private void closeDialog(View v) {
        // requireDialog throws IllegalStateException if the fragment is not being shown as a
        // dialog.
        requireDialog().dismiss();
    }


    private void openHelp(View v) {
        // Help opens on top, and this dialog stays open underneath.
        Intent intent = new Intent(requireContext(), HelpActivity.class);
        startActivity(intent);
    }


    private void handleOkClick(View v) {
        // The Utility check decides the branch. When it is true the app asks for the
        // ignore-optimizations exemption, and otherwise it opens the battery-saving settings
        // screen.
        if (Utility.isIgnoringBatteryOptimizations())
            Utility.requestIgnoreBatteryOptimizations(requireContext());
        else
            Utility.openBatterySavingSettings(requireContext());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_battery_optimization_warning, container, false);

        // When the fragment is embedded rather than shown as a dialog, getDialog is null, so the
        // window is only touched in dialog mode. requestFeature has to run here, before the
        // dialog's content view is set.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return v;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        View close = view.findViewById(R.id.btnClose);
        View helpButton = view.findViewById(R.id.txtLearnMore);
        View ok = view.findViewById(R.id.btnOK);
        // Method references bind each control to a handler, and the handler ignores the clicked
        // view.
        close.setOnClickListener(this::closeDialog);
        helpButton.setOnClickListener(this::openHelp);
        ok.setOnClickListener(this::handleOkClick);
    }

}
