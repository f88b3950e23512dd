/*
 * Bottom sheet that walks the user through two activation steps while showing a native ad. Step 1
 * opens input-method settings, and step 2 opens the system keyboard picker. updateStepUi reads the
 * current ActivationStep and wires both buttons to match. In step 1 it also starts a background
 * thread that polls until the keyboard is available, then reruns updateStepUi on the main thread.
 * Between onResume and onPause the fragment is subscribed to the global bus and registers an
 * input-method-changed receiver. An activated-keyboard event dismisses the sheet and, if a package
 * name was given, posts a navigation event one second later.
 */
package com.privolor.keyboard.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.otto.Subscribe;
import com.privolor.keyboard.InputMethodChangedReceiver;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeBufferedLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.ui.activity.EnableKeyboardActivity;
import com.privolor.keyboard.ui.event.ActivationStepChangedEvent;
import com.privolor.keyboard.utils.ActivationStep;

import live.wallpaper.widgets3d.R;

/**
 * Generic activate keyboard flow.
 */
public class ActivateKeyboardBSD extends BottomSheetDialogFragment {
    private static final String TAG = "ActivateKeyboardBSD";
    private String packageName;
    private View step1Button;
    private TextView step2Button;
    private InputMethodManager inputMethodManager;
    private ImageView step1Icon;
    private TextView step1Text;
    /**
     * Polling thread started by listenForImeChanges. At most one is alive at a time, and
     * onDestroyView interrupts it.
     */
    private Thread imeThread;
    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the sheet is
     * resumed.
     */
    private final InputMethodChangedReceiver inputMethodReceiver = new InputMethodChangedReceiver();
    private View step2Indicator;
    /**
     * Null until onCreateView. displayNativeAd fills it, and loadAd hides it for premium users
     * when the loader has no fresh ads.
     */
    private ViewGroup adContainer;
    /**
     * Only one countdown exists at a time, because startAdCountdown cancels the previous timer
     * before replacing it.
     */
    private CountDownTimer adTimer;
    /**
     * Set whenever step 1 is shown. The next onResume clears it and posts one
     * ActivationStepChangedEvent. Because onCreateView runs before onResume, the first resume in
     * step 1 already posts the event.
     */
    private boolean awaitingActivation;
    /**
     * Never reset. Even if several InputMethodChanged events arrive, one instance schedules the
     * delayed navigation at most once.
     */
    private boolean navigationScheduled = false;

    /**
     * Result callback of the native ad request. It does nothing once the fragment is detached or
     * the result is an error. A successful result that is not an AdMob unified ad is dropped
     * without a log line.
     */
    private void displayAd1(@Nullable final NativeAdResult result) {
        Log.d("ActivateKeyboardBSD", "displayAd");
        // The ad can arrive after the sheet has gone, and the context is needed below to build the
        // ad view.
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (result != null && !result.isError()) {
            if (result.isAdmobUnified()) {
                displayNativeAd(((NativeAdResultAdmobUnified) result).nativeAd);
            }
            return;
        }
        Log.d("ActivateKeyboardBSD", "displayNative - error. Skipping.");
    }

    /**
     * Builds the ad view from the fixed layout and replaces any previous ad in the container. It
     * then counts the display as one more fresh serve and starts the refresh countdown with that
     * count.
     */
    private void displayNativeAd(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());

        @LayoutRes int layoutId = R.layout.admob_native_unlock_apply_keyboard_callscreen_bsd;
        View presentedAdView = presenter.createAdView(nativeAd, layoutId);

        adContainer.removeAllViews();
        adContainer.addView(presentedAdView);
        adContainer.setVisibility(View.VISIBLE);

        // Start the ad countdown
        @NonNull AdmobNativeBufferedLoader nativeAdsLoader = MainAdsLoader.getInstance(getContext()).getNativeLoader();
        // The loader returns the updated serve count. The countdown's onFinish compares this count
        // with the configured maximum.
        int serveCount = nativeAdsLoader.incrementFreshServeCount();
        startAdCountdown(serveCount);
    }

    /**
     * Runs on imeThread and checks every 200 ms while the host activity exists and the keyboard is
     * not available. The loop ends when the keyboard becomes available, the fragment loses its
     * activity, the thread is interrupted, or sleep throws. In every case it then posts
     * updateStepUi, which re-reads the step instead of assuming step 2.
     */
    private void waitForKeyboardAvailable() {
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
            // Posted to the main thread, since views may only be touched there.
            new Handler(Looper.getMainLooper()).post(() -> {
                // getView is null after onDestroyView, so the refresh is dropped once the views
                // are released.
                if (getView() != null) {
                    updateStepUi();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "imeCheckingThread", e);
        }
    }

    /**
     * Only reached through the delayed post in on(InputMethodChanged), after the sheet has already
     * been dismissed. packageName is non-empty at that point.
     */
    private void navigateToUnlockApplyTheme() {
        ActivationStep.NavigateToUnlockApplyTheme event = new ActivationStep.NavigateToUnlockApplyTheme(packageName);
        GlobalEventBus.getBus().post(event);
    }

    /**
     * Runs when the dialog is shown. Peek height is 85% of the system display height; for example,
     * 2000 px gives 1700 px. The state is forced to expanded so the sheet opens fully, and the
     * user may drag or hide it.
     */
    private static void configureBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int height = (int) (displayMetrics.heightPixels * 0.85f);

        behavior.setHideable(true);
        behavior.setDraggable(true);

        behavior.setPeekHeight(height);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Starts the system input-method settings first and EnableKeyboardActivity second.
     * requireActivity throws if the fragment is no longer attached.
     */
    private void onStep1Clicked(View unused) {
        openInputMethodSettings(requireActivity());
        openEnableKeyboard(requireActivity());
    }

    /**
     * Keeps a button clickable but inert. During step 1 it is set on the step 2 button.
     */
    private static void noOpStep1Click(View unused) {
        // No op
    }

    /**
     * Set on the step 1 button once step 2 is reached, so the completed step can no longer reopen
     * settings.
     */
    private static void noOpStep2Click(View unused) {
        // No op
    }

    /**
     * Opens the system input-method picker. It is wired only in step 2, once the keyboard is
     * available.
     */
    private void onStep2Clicked(View unused) {
        inputMethodManager.showInputMethodPicker();
    }

    /**
     * updateStepUi can run repeatedly in step 1; this check keeps polling threads from stacking
     * up.
     */
    private void listenForImeChanges() {
        if (imeThread != null && imeThread.isAlive()) {
            Log.d(TAG, "listenForImeChanges - thread already running. Skipping. (debug phase)");
            return;
        }

        imeThread = new Thread(this::waitForKeyboardAvailable);
        imeThread.setName("ActivateKeyboardBSD-imeCheckingThread");
        imeThread.start();
    }

    /**
     * Bus handler, live only between onResume and onPause. If the keyboard is not activated, the
     * event is ignored and the sheet stays open. dismissAllowingStateLoss does not throw if the
     * host state is already saved.
     */
    @Subscribe
    public void on(ActivationStep.InputMethodChanged inputMethodChanged) {
        if (!ActivationStep.isWaveKeyboardActivated(getContext())) {
            // Wrong IME
            return;
        }

        dismissAllowingStateLoss();

        if (!StringUtils.isEmpty(packageName) && !navigationScheduled) {
            navigationScheduled = true;
            // Posted to the main looper with a 1000 ms delay, so the navigation event goes out
            // after the sheet has closed.
            new Handler(Looper.getMainLooper()).postDelayed(this::navigateToUnlockApplyTheme, 1000);
        }
    }

    private static void logNativeAdError(final Throwable t) {
        Log.e(TAG, "getNativeAdResult", t);
    }

    /**
     * Called from every onStart, and does nothing unless the dialog is showing. Only the
     * combination of premium access and an empty fresh buffer hides the ad area. A premium user
     * still gets an ad while fresh ads remain.
     */
    private void loadAd() {
        if (getContext() == null || getDialog() == null || !getDialog().isShowing()) return;

        // Admob real native ad
        @NonNull final AdmobNativeBufferedLoader nativesLoader = MainAdsLoader.getInstance(getContext()).getNativeLoader();

        final boolean premium = ThemeSettings.isPremiumFeaturesGrantFull(getContext());
        if (premium && nativesLoader.isFreshEmpty()){
            // Hide the ad container instead of showing an ad
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
            return;
        }

        // A successful result goes to displayAd1; a failure is only logged.
        nativesLoader.getNativeAd(true)
                .subscribe(this::displayAd1, ActivateKeyboardBSD::logNativeAdError);
    }

    /**
     * The package name goes into the arguments so it survives re-creation; onCreateView reads it
     * back. A null or empty name means no navigation event is ever posted.
     */
    public static ActivateKeyboardBSD newInstance(String packageName) {
        Bundle args = new Bundle();
        args.putString("packageName", packageName);
        ActivateKeyboardBSD activateKeyboardBSD = new ActivateKeyboardBSD();
        activateKeyboardBSD.setArguments(args);
        return activateKeyboardBSD;
    }

    /**
     * Called from onCreateView and from the polling thread's main-thread post. It needs every view
     * field bound, or it would hit nulls. Steps other than STEP1 and STEP2 leave the views as
     * inflated.
     */
    private void updateStepUi() {
        ActivationStep step = ActivationStep.getStep(getContext());
        switch(step) {
            case STEP1:
                awaitingActivation = true;

                listenForImeChanges();
                step1Button.setOnClickListener(this::onStep1Clicked);
                step2Button.setOnClickListener(ActivateKeyboardBSD::noOpStep1Click);

                break;
            case STEP2:
                // Replace the step 1 with a completed state
                step1Icon.setVisibility(View.VISIBLE);
                step1Text.setText(getString(R.string.step1));
                step1Text.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_18AE28));
                step1Button.setOnClickListener(ActivateKeyboardBSD::noOpStep2Click);
                step1Button.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_cta_fafafabg_c1c1c1stroke_rounded25));

                step2Button.setOnClickListener(this::onStep2Clicked);
                step2Button.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.bg_cta_fafafabg_bluestroke_rounded25));
                step2Button.setTextColor(ContextCompat.getColor(requireContext(), R.color.blue_4990DE));

                // Shows the step 2 indicator at full opacity; its starting alpha comes from the
                // layout.
                step2Indicator.setAlpha(1);

                break;
            default:
                break;
        }
    }

    /**
     * Waits the configured refresh delay, ticking every 100 ms with no work per tick. On finish,
     * fresh ads move to the seen pool only once this display's serve count has reached the
     * maximum. For example, with a maximum of 3, the first two displays leave the buffer alone and
     * the third moves it.
     */
    private void startAdCountdown(final int serveCount) {
        long durationMillis = AdConfigHelper.getAdRefreshDelayMs();
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {}
            @Override
            public void onFinish() {
                if (serveCount >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }
        };
        adTimer.start();
    }

    private void openEnableKeyboard(Activity context) {
        Intent enableKeyboardActivity = new Intent(context, EnableKeyboardActivity.class);
        enableKeyboardActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(enableKeyboardActivity);
    }

    /**
     * The settings screen slides in from the left while the current screen stays in place.
     */
    private void openInputMethodSettings(Activity context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        context.startActivity(intent);
        context.overridePendingTransition(R.anim.translate_in_from_left, R.anim.stay);
    }

    //region Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached for onStep2Clicked. The style is set here so it applies before onCreateDialog
        // runs.
        inputMethodManager = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog =
                new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);

        dialog.setOnShowListener(ActivateKeyboardBSD::configureBottomSheet);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        @NonNull View view = inflater.inflate(R.layout.bsd_activate_keyboard, container);

        // Makes the window transparent with no title bar, and lets a tap outside cancel the sheet.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
        }

        // Must be read before updateStepUi runs and before any bus event can use packageName.
        @Nullable final Bundle args = getArguments();
        if (args != null) {
            packageName = args.getString("packageName");
        }

        step1Button = view.findViewById(R.id.cta_step1);
        step1Icon = view.findViewById(R.id.ic_step1);
        step1Text = view.findViewById(R.id.text_step1);

        step2Button = view.findViewById(R.id.cta_step2);

        step2Indicator = view.findViewById(R.id.step2_indicator);

        adContainer = view.findViewById(R.id.native_ad_container);

        // Runs last, since it depends on all the views found above.
        updateStepUi();

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on each start, so returning from the settings screen requests another ad.
        loadAd();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the polling loop. The thread's follow-up post then finds no view and skips the UI
        // refresh.
        if (imeThread != null && imeThread.isAlive()) {
            imeThread.interrupt();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.register(this);

        // Lets other bus listeners re-check the step after step 1 was displayed, typically when
        // the user comes back from settings.
        if (awaitingActivation) {
            awaitingActivation = false;
            GlobalEventBus.getBus().post(new ActivationStepChangedEvent());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_INPUT_METHOD_CHANGED);
        // Not exported, so only broadcasts the system delivers to this app reach it.
        ContextCompat.registerReceiver(requireContext(), inputMethodReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ThemeSettings.setCurrVisibleScreen(getContext(), "kb_activate_bsd");
    }

    @Override
    public void onPause() {
        GlobalEventBus.unregister(this);
        // unregisterReceiver throws if the receiver is not registered; that case is reported
        // instead of crashing.
        try {
            requireContext().unregisterReceiver(inputMethodReceiver);
        } catch (Exception e) {
            FirebaseHelper.logException(e);
        }
        super.onPause();
    }
    //endregion Lifecycle
}
