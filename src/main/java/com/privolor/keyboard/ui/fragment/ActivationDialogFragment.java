package com.privolor.keyboard.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.customization.CustomizationActivity;
import com.privolor.keyboard.ui.activity.EnableKeyboardActivity;
import com.privolor.keyboard.ui.event.ActivationStepChangedEvent;
import com.privolor.keyboard.utils.ActivationStep;

import live.wallpaper.widgets3d.R;

public class ActivationDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "ActivationDialog";
    private static final String ARG_REORDER_TO_FRONT = "arg_reorder_to_front";
    private InputMethodManager inputMethodManager;
    private Thread imeThread;
    /**
     * Set when the user leaves for step 1 settings; consumed by the next onResume.
     */
    private boolean pendingStepChanged;

    private static void postStepChangedEvent() {
        GlobalEventBus.getBus().post(new ActivationStepChangedEvent());
    }

    /**
     * The same button enables the keyboard in step 1 and opens the IME picker in step 2; other
     * steps do nothing.
     */
    private void onSwitchClicked(View unused) {
        ActivationStep step = ActivationStep.getStep(getContext());
        switch (step) {
        case STEP1:
            // Polling starts before leaving for settings, so it is already running when the
            // keyboard is enabled.
            pendingStepChanged = true;
            listenForImeChanges();
            openInputMethodSettings(requireActivity());
            openEnableKeyboard(requireActivity());
            break;
        case STEP2:
            inputMethodManager.showInputMethodPicker();
            break;
        }
    }

    private void listenForImeChanges() {
        if (imeThread != null && imeThread.isAlive()) {
            Log.d(TAG, "listenForImeChanges - thread already running. Skipping. (debug phase)");
            return;
        }

        imeThread = new Thread(this::waitForImeAndBringToFront);
        imeThread.setName("ActivationDialog-imeCheckingThread");
        imeThread.start();
    }

    public static ActivationDialogFragment newInstance(boolean reorderToFront) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_REORDER_TO_FRONT, reorderToFront);
        ActivationDialogFragment activationDialogFragment = new ActivationDialogFragment();
        activationDialogFragment.setArguments(bundle);
        return activationDialogFragment;
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Missing arguments mean the default, a fresh task.
     */
    private boolean shouldReorderToFront() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        return arguments.getBoolean(ARG_REORDER_TO_FRONT, false);
    }

    /**
     * Waits for the keyboard to become available, then brings CustomizationActivity to front.
     */
    private void waitForImeAndBringToFront() {
        // Polls every 200 ms from a background thread. Only when the keyboard really is available
        // does it relaunch CustomizationActivity with the step 2 extra. An interrupt or a lost
        // activity ends the wait without launching.
        try {
            Context context = getContext();
            while (getActivity() != null && !ActivationStep.isWaveKeyboardAvailable(context)) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    break;
                } catch (Exception e) {
                    Log.e(TAG, "imeCheckingThread", e);
                    break;
                }
            }
            if (ActivationStep.isWaveKeyboardAvailable(context)) {
                // Bring CustomizationActivity to front
                Log.d(TAG, "listenForImeChanges - Bring MainActivity to front. (debug phase)");
                Intent intent = new Intent(context, CustomizationActivity.class);
                intent.putExtra("extra_activation_step_2", true);
                // Reorder reuses an existing instance in the task; otherwise the task is cleared
                // and the activity starts in a new task.
                if (shouldReorderToFront()) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e(TAG, "imeCheckingThread", e);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.BottomSheetDialogTheme);

        dialog.setOnShowListener(ActivationDialogFragment::configureBottomSheet);
        return dialog;
    }

    /**
     * Same 85% height sizing as the activation sheet, but with the other behaviour flag off.
     */
    private static void configureBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int height = (int) (displayMetrics.heightPixels * 0.85f);

        behavior.setHideable(true);
        behavior.setDraggable(false);

        behavior.setPeekHeight(height);
        behavior.c(BottomSheetBehavior.STATE_EXPANDED);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activation_dialog, container, false);
        // The window exists only in dialog mode; in embedded mode getDialog would be null.
        if (getShowsDialog()) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back stops the poller, so an earlier return from settings cancels the automatic
        // relaunch.
        if (imeThread != null && imeThread.isAlive()) {
            imeThread.interrupt();
        }
        // After a trip to settings, the dialog closes, and the step change is posted a second
        // later so subscribers see the updated state.
        if (pendingStepChanged) {
            pendingStepChanged = false;
            if (getShowsDialog()) {
                getDialog().dismiss();
            }
            new Handler(Looper.getMainLooper()).postDelayed(ActivationDialogFragment::postStepChangedEvent, 1000);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView switchButton = view.findViewById(R.id.activation_dialog_switch);
        switchButton.setOnClickListener(this::onSwitchClicked);
    }

    private void openEnableKeyboard(Activity context) {
        Intent enableKeyboardActivity = new Intent(context, EnableKeyboardActivity.class);
        enableKeyboardActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(enableKeyboardActivity);
    }

    private void openInputMethodSettings(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.translate_in_from_left, R.anim.stay);
    }
    //endregion Lifecycle
}
