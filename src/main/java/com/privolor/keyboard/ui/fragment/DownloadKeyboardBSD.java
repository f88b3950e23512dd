/*
 * Shows a bottom-sheet dialog that reports a keyboard download. The caller creates it through
 * newInstance with a short name and a preview image URL, shows it, and then pushes progress
 * through updateProgress and showDownloadComplete. onCreateView reads the arguments, and initViews
 * binds the views and starts loading the preview. configureBottomSheet runs once the dialog is
 * shown and sets the sheet's size and state. showAdIfNeeded can fetch a native ad from the shared
 * native loader, render it into the ad container, and start a timer that may move the loader's
 * fresh ads to seen. On dismissal, a DialogDissmisedEvent carrying dismissedByUser and the short
 * name is posted on the global event bus.
 */
package com.privolor.keyboard.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import live.wallpaper.widgets3d.R;

public class DownloadKeyboardBSD extends BottomSheetDialogFragment {

    private static final String TAG = "DownloadKeyboardBSD";

    private ProgressBar progressBar;
    private ImageView closeButton;
    private ImageView previewImage;
    private TextView downloadingText;
    private TextView percentageText;
    private View progressContainer;
    private ViewGroup nativeAdContainer;

    /**
     * Holds at most one pending countdown, for the most recently displayed ad; startAdTimer
     * cancels and replaces it.
     */
    private CountDownTimer adTimer;

    /**
     * Reported in the DialogDissmisedEvent that onDismiss posts; it starts as false.
     */
    private boolean dismissedByUser = false;
    /**
     * Filled from the arguments Bundle in onCreateView. shortName is echoed in the dismissal
     * event, and previewUrl feeds the Picasso load in initViews.
     */
    private String shortName;
    private String downloadUrl;
    private String previewUrl;

    /**
     * disposables is cleared in onStop. adDisposables holds the native-ad subscriptions made in
     * showAdIfNeeded and is cleared in onDestroyView, which disposes them so no ad result is
     * delivered to views that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CompositeDisposable adDisposables = new CompositeDisposable();

    /**
     * Inflates the AdMob native ad into the container, replacing any earlier ad view. It then
     * bumps the loader's fresh-serve count and passes the returned value to startAdTimer, which
     * compares it with the configured max serve count.
     */
    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        View adView = presenter.inflateAdView(
                nativeAd,
                R.layout.admob_native_home_plus_icon,
                true
        );

        // Clearing first keeps repeated ad results from stacking several ad views in the
        // container.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);

        int adIndex = MainAdsLoader.getInstance(getContext()).getNativeLoader().incrementFreshServeCount();
        startAdTimer(adIndex);
    }

    /**
     * Success callback for the ad subscription; it forwards to displayAd, which checks the error
     * and empty states before rendering.
     */
    private void onUnifiedAdResult(NativeAdResultAdmobUnified result) {
        displayAd(result);
    }

    private static void logAdError(Throwable throwable) {
        Log.e(TAG, "getNativeAdResult", throwable);
    }

    /**
     * Runs as the dialog's OnShowListener, because the Material design_bottom_sheet frame exists
     * only once the dialog is shown. The peek height is 85% of the screen height, so a 2000 px
     * screen gives 1700 px. Dragging is disabled so the user cannot swipe the sheet away, and the
     * sheet opens expanded.
     */
    private static void configureBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

        BottomSheetBehavior<FrameLayout> sheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // Resources.getSystem() gives device-wide display metrics that do not depend on this
        // fragment's context.
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        int peekHeight = (int) (screenHeight * 0.85f);
        sheetBehavior.setHideable(true);
        sheetBehavior.setDraggable(false);
        sheetBehavior.setPeekHeight(peekHeight);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * Stores both values in the arguments Bundle under the keys that onCreateView reads back.
     * Arguments survive fragment recreation, which constructor parameters would not.
     */
    public static DownloadKeyboardBSD newInstance(String shortName, String previwUrl) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        args.putString("arg_preview_url", previwUrl);
        DownloadKeyboardBSD fragment = new DownloadKeyboardBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs after onCreateView has read the arguments, because the Picasso load below needs
     * previewUrl.
     */
    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);

        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClicked);

        downloadingText = view.findViewById(R.id.downloadingTheme);
        percentageText = view.findViewById(R.id.percentage);
        previewImage = view.findViewById(R.id.preview);
        progressContainer = view.findViewById(R.id.progressBar);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);

        // The progress container is hidden only when the preview loads successfully; on error it
        // stays visible and the exception is only printed.
        Picasso.get().load(previewUrl).into(previewImage, new Callback() {
            @Override
            public void onSuccess() {
                progressContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });
    }

    // Once the configured delay has passed, lets the loader act if the ad index is high enough
    private void startAdTimer(int adIndex) {
        // The delay comes from AdConfigHelper. The 100 ms tick interval has no effect because
        // onTick is empty.
        long millisInFuture = AdConfigHelper.getAdRefreshDelayMs();
        // Cancelling first prevents an earlier ad's countdown from finishing after a newer ad is
        // shown.
        if (adTimer != null)
            adTimer.cancel();

        adTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // With a max serve count of 3, an index of 2 does nothing when the timer ends,
                // while an index of 3 or more moves the loader's fresh ads to seen.
                if (adIndex >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }

        };
        adTimer.start();
    }

    /**
     * Null or error results are logged and dropped. Empty results and results that are not AdMob
     * unified are ignored without a log, so only a non-empty AdMob unified result reaches
     * displayAdmobNative.
     */
    private void displayAd(NativeAdResult result) {
        Log.d(TAG, "displayAd");
        if (result == null || result.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }
        if (!result.isEmpty()) {
            if (result.isAdmobUnified())
                displayAdmobNative(((NativeAdResultAdmobUnified) result).nativeAd);
        }
    }

    /**
     * Delegates to the shared native loader's getNativeAd(true); showAdIfNeeded is the subscriber.
     */
    public Observable loadNativeAd() {
        return MainAdsLoader.getInstance(getContext()).getNativeLoader().getNativeAd(true);
    }

    @SuppressWarnings("WeakerAccess")
    public boolean isAdLoaded() {
        // True when the loader's fresh pool is not empty.
        return !MainAdsLoader.getInstance(getContext()).getNativeLoader().isFreshEmpty();
    }

    /**
     * Does nothing unless the download native ad is enabled in the ad config and the dialog is
     * attached and currently showing.
     */
    public void showAdIfNeeded() {
        if (!AdConfigHelper.isDownloadNativeAdEnabled())
            return;
        if (getContext() == null || getDialog() == null || !getDialog().isShowing())
            return;
        // When the user is ad-free and a fresh ad is already loaded, the container is emptied and
        // hidden. In every other case a native ad is requested and rendered when it arrives.
        if (ThemeSettings.isAdFree(getContext()) && isAdLoaded()) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
        } else {
            // The subscription is kept in adDisposables so that onDestroyView disposes it.
            adDisposables.add(loadNativeAd()
                    .subscribe(
                            result -> onUnifiedAdResult((NativeAdResultAdmobUnified) result),
                            error -> logAdError((Throwable) error)
                    ));
        }
    }

    /**
     * Uses a view bound in initViews, so it must be called only after onCreateView has run.
     */
    public void showDownloadComplete() {
        downloadingText.setText(R.string.download_complete);
    }

    /**
     * Shows the raw value with a percent sign: 42 puts the bar at 42 and the text at "42%". The
     * bar's maximum comes from the layout.
     */
    public void updateProgress(int progress) {
        progressBar.setProgress(progress);
        percentageText.setText(progress + "%");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window animations are set here, once both the dialog and its window exist.
        if (null != getDialog() && null != getDialog().getWindow())
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created; onCreateDialog also passes the same
        // theme directly.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        // The sheet view exists only after the dialog is shown, so its configuration waits for the
        // show callback.
        bottomSheetDialog.setOnShowListener(DownloadKeyboardBSD::configureBottomSheet);
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_downloading_keyboard, container);
        if (null != getDialog() && null != getDialog().getWindow()) {
            // A transparent window background lets the layout's own shape show, and outside
            // touches no longer cancel the dialog.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // Without arguments, all three fields stay null.
        Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
            downloadUrl = args.getString("arg_dowload_url");
            previewUrl = args.getString("arg_preview_url");
        }

        initViews(view);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, after the superclass has handled it.
        GlobalEventBus.getBus().post(new DialogDissmisedEvent(dismissedByUser, shortName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records this sheet under a fixed tag as the currently visible screen in ThemeSettings.
        ThemeSettings.setCurrVisibleScreen(getContext(), "kb_old_download_bsd");
    }

    @Override
    public void onStop() {
        disposables.clear();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared here rather than in onStop, so an ad request can complete while the view still
        // exists.
        adDisposables.clear();
        super.onDestroyView();
    }

    /**
     * Adds the fragment with a plain transaction. If that throws IllegalStateException, it falls
     * back to a commit that allows state loss.
     */
    @Override
    public void show(FragmentManager manager, String TAG) {
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, TAG);
            transaction.commit();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
            manager.beginTransaction().add(this, TAG).commitAllowingStateLoss();
        }
    }
}
