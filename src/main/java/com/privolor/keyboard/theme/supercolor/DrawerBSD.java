/*
 * Shows the navigation drawer as a bottom sheet dialog that fills the whole screen. Most rows log
 * an analytics event, dismiss the sheet and then open a screen. onCreate sets the theme and
 * fetches the activity-scoped MainViewModel and the analytics instance, which the click handlers
 * depend on. onCreateDialog builds the dialog and hooks setupBottomSheet to its show event, and
 * onCreateView removes the title and makes the window transparent. onViewCreated wires the clicks
 * and hides the settings row unless GDPR consent or privacy options are required.
 */
package com.privolor.keyboard.theme.supercolor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.theme.supercolor.about.AboutActivity;
import com.privolor.keyboard.theme.supercolor.callscreen.CallscreensCarouselActivity;
import com.privolor.keyboard.theme.utils.GDPRHelper;

public class DrawerBSD extends BottomSheetDialogFragment {

    private MainViewModel viewModel;
    private FirebaseAnalytics analytics;

    /**
     * Runs from the show listener, once the sheet view exists. The cast assumes the dialog built
     * in onCreateDialog. On a 2400px-high display the peek height, max height and layout height
     * are all set to 2400, so the sheet opens fully expanded.
     */
    private static void setupBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = dialog.findViewById(com.privolor.keyboard.theme.supercolor.R.id.design_bottom_sheet);

        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);

        // Uses the system display height rather than the size of the activity window.
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        behavior.setHideable(true);
        behavior.setDraggable(true);
        behavior.setPeekHeight(height);
        behavior.setMaxHeight(height);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        // When the sheet has no layout params, null is passed back to setLayoutParams unchanged.
        if (layoutParams != null) {
            layoutParams.height = height;
        }
        bottomSheet.setLayoutParams(layoutParams);
    }

    // ////////////////////////////////////
    // CLICK HANDLERS
    // ////////////////////////////////////

    // Absorb root tap
    private static void onRootClick(View v) { }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onWallpapersClick(View v) {
        analytics.logEvent("Drawer_Click_Wallpapers", new Bundle());

        dismiss();

        // The sheet is dismissed in every case, but wallpapers open only when the host activity is
        // Main.
        if (getActivity() != null && getActivity() instanceof Main) {
            ((Main)getActivity()).openMyWallpapers(true);
        }
    }

    private void onCallscreensClick(View v) {
        analytics.logEvent("Drawer_Click_Callscreens", new Bundle());

        dismiss();

        Intent intent = new Intent(getActivity(), CallscreensCarouselActivity.class);
        startActivity(intent);
    }

    /**
     * Routes through the shared view model and, unlike the other rows, logs no analytics event.
     */
    private void onSettingsClick(View v) {
        dismiss();
        viewModel.openSettings();
    }

    private void onHelpClick(View v) {
        analytics.logEvent("Drawer_Click_Help", new Bundle());

        dismiss();
        viewModel.openHelp();
    }

    private void onAboutClick(View v) {
        analytics.logEvent("Drawer_Click_About", new Bundle());

        dismiss();

        Intent intent = new Intent(getActivity(), AboutActivity.class);
        startActivity(intent);
    }

    // ////////////////////////////////////
    // ANDROID LIFECYCLE
    // ////////////////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // There is no dialog window when the fragment is not shown as a dialog, and then the
        // animation step is skipped.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before onCreateDialog builds the dialog with the same
        // theme.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        // Scoped to the activity, so the drawer and its host share one MainViewModel instance.
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        analytics = FirebaseAnalytics.getInstance(requireActivity());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog d = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        d.setOnShowListener(DrawerBSD::setupBottomSheet);
        return d;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bsd_drawer, container, false);

        // getDialog is null when the fragment is not shown as a dialog, hence the guard.
        // requestFeature has to run before the dialog gets its content.
        if (getShowsDialog()) {
            // no dialog title, the layout provides its own
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            // transparent window background
            Drawable d = new ColorDrawable(Color.TRANSPARENT);
            getDialog().getWindow().setBackgroundDrawable(d);
        }

        return v;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);

        root.findViewById(R.id.root).setOnClickListener(DrawerBSD::onRootClick);
        root.findViewById(R.id.close).setOnClickListener( v -> onCloseClick(v));
        root.findViewById(R.id.drawer_my_wallpapers).setOnClickListener( v -> onWallpapersClick(v));
        root.findViewById(R.id.drawer_callscreens).setOnClickListener( v -> onCallscreensClick(v));

        // The settings view is kept in b so that its visibility can be changed below.
        View b = root.findViewById(R.id.drawer_settings);
        b.setOnClickListener( v -> onSettingsClick(v));
        root.findViewById(R.id.drawer_help).setOnClickListener(v -> onHelpClick(v));
        root.findViewById(R.id.drawer_about).setOnClickListener(v -> onAboutClick(v));

        // The settings row stays visible if either consent or privacy options are required, and is
        // hidden only when neither is.
        if (!GDPRHelper.isConsentRequired(getContext()) && !GDPRHelper.isPrivacyOptionsRequired(getContext())) {
            b.setVisibility(View.GONE);
        }

        // Logged each time the view is created, including after recreation.
        analytics.logEvent("Drawer_Open", new Bundle());
    }
}
