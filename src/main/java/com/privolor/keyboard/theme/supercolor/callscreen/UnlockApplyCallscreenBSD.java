/*
 * Shows a bottom sheet that lets the user unlock a call screen theme by watching a rewarded ad,
 * download the theme package, and apply it as the active call screen. onCreate takes the shared
 * rewarded loader and observes its reward events. onCreateView reads the arguments, binds the
 * views and calls updateCtaState, which rebuilds the single call-to-action button from the theme's
 * unlock state and whether it is on disk. A click either applies the theme, starts a download, or
 * shows or loads the rewarded ad. A reward or an ad load error leads to onThemeUnlocked, and
 * download progress comes back through a DownloadStateHandler callback. onStart requests a native
 * ad and starts a countdown, and onDismiss posts whether a download finished.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.privolor.keyboard.IOnResult;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeBufferedLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.AdmobRewardedLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.helper.stats.SessionStats;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.NewThemeDownloaded;
import com.privolor.livewallpaper.helper.UnlockWithVideoLoadingDialog;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.privolor.livewallpaper.util.Utility;

/**
 * Unlock callscreen flow for unlocked or locked callscreen resources.
 */
public class UnlockApplyCallscreenBSD extends BottomSheetDialogFragment {
    /**
     * Its text, background, colour and click action are all replaced on each updateCtaState call.
     */
    private TextView ctaButton;
    private View rewardedAdIcon;
    private View progressGroup;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Read from the "shortname" argument; it is the key for the unlock flag, the disk lookup and
     * the download package identifier.
     */
    private String shortName;
    /**
     * Read from the "resource" argument and appended to the CDN base URL in startDownload.
     */
    private String resourceName;

    /**
     * Makes the rewarded ad preload in updateCtaState run only on its first call, not on every
     * later refresh.
     */
    private boolean firstUpdate = true;
    private AdmobRewardedLoader rewardedLoader;
    private DownloadPackageService.DownloadStateHandler mDownloadStateHandler;
    /**
     * Set to false when a download starts and to true only in showCompleteProgress; onDismiss
     * reports it.
     */
    private boolean downloaded;
    private ViewGroup nativeAdContainer;
    /**
     * Only one timer is kept; startAdCountdown cancels the previous one before replacing it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Set by the reward observer and consumed in onResume, so the unlock runs when the fragment
     * resumes rather than inside the observer callback.
     */
    private boolean rewardEarned = false;
    /**
     * Held as fields so each observe call registers these same instances.
     */
    private final Observer<RewardItem> rewardObserver = rewardItem -> onRewardEarned(rewardItem);
    private final Observer<AdStatus> adStatusObserver = adStatus -> onAdStatusChanged(adStatus);

    /**
     * Enables the call screen, selects this theme and starts the phone call service before the
     * possible battery prompt.
     */
    private void applyCallerSettings() {
        CallerSettings.setCallscreenEnabled(getContext(), true);
        CallerSettings.setCallscreenTheme(getContext(), shortName);
        PhoneCallService.start(getContext());
        incrementSessionStats();
    }

    private void dismissLoadingDialog() {
        // The tag must match the one used in showLoadingDialog, or the loading dialog is never
        // found and stays open.
        Fragment loadingDialog = getChildFragmentManager().findFragmentByTag("UnlockWithVideoLoadingDialog");
        if (loadingDialog instanceof UnlockWithVideoLoadingDialog) {
            ((UnlockWithVideoLoadingDialog) loadingDialog).dismiss();
        }
    }

    private void displayAd(NativeAdResult adResult) {
        Log.d("UnlockApplyCallscreenBSD", "displayAd");

        // The ad result arrives asynchronously, so the fragment may already be detached by then.
        if (!isAdded() || getContext() == null) {
            return;
        }

        if (adResult == null || adResult.isError()) {
            Log.d("UnlockApplyCallscreenBSD", "displayNative - error. Skipping.");
            return;
        }

        // Only AdMob unified results are rendered; any other result type is ignored.
        if (adResult.isAdmobUnified()) {
            displayAdmobNative(((NativeAdResultAdmobUnified) adResult).nativeAd);
        }
    }

    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d("UnlockApplyCallscreenBSD", "displayAdmobNative");
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        View view = presenter.createAdView(nativeAd, R.layout.admob_native_unlock_apply_keyboard_callscreen_bsd);

        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(view);
        nativeAdContainer.setVisibility(View.VISIBLE);

        // The count returned by incrementFreshServeCount is passed on and compared with the
        // maximum serve count when the timer finishes.
        startAdCountdown(MainAdsLoader.getInstance(getContext()).getNativeLoader().incrementFreshServeCount());
    }

    private static void logNativeAdError(Throwable e) {
        Log.e("UnlockApplyCallscreenBSD", "getNativeAdResult", e);
    }

    private void onRewardEarned(RewardItem item) {
        rewardEarned = true;
    }

    /**
     * READY hides the loader and shows the ad. ERROR unlocks the theme anyway, without a reward.
     * Any other status is ignored.
     */
    private void onAdStatusChanged(AdStatus status) {
        switch (status) {
            case READY:
                dismissLoadingDialog();
                rewardedLoader.show(getActivity());
                break;
            case ERROR:
                dismissLoadingDialog();
                onThemeUnlocked();
                break;
        }
    }

    /**
     * Called from the show listener, because the sheet's design_bottom_sheet view exists only once
     * the dialog is shown.
     */
    private static void configureBottomSheet(DialogInterface dialog) {
        BottomSheetDialog d = (BottomSheetDialog) dialog;
        FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bsb = BottomSheetBehavior.from(bottomSheet);
        // The peek height is 85% of the display height; for example, a 2000 px screen gives 1700
        // px.
        int screenHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);
        bsb.setHideable(true);
        bsb.setDraggable(true);
        bsb.setPeekHeight(screenHeight);
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * isUnlocked and exists are the values captured at the last updateCtaState call, not values
     * re-read at click time.
     */
    private void onCtaClicked(boolean isUnlocked, boolean exists, View v) {
        if (isUnlocked) {
            if (exists) {
                applyCallerSettings();
                Toast.makeText(getContext(), R.string.callscreen_applied, Toast.LENGTH_LONG).show();
                dismissAllowingStateLoss();
            } else if (Utility.isNetworkConnected(requireContext())) {
                startDownload();
            } else {
                Toast.makeText(getContext(), R.string.please_enable_internet, Toast.LENGTH_LONG).show();
            }
        } else {
            // Locked theme: a loaded ad is shown at once. Otherwise a load is started unless one
            // is already running, and a loading dialog covers the wait.
            if (rewardedLoader.isAdLoaded()) {
                rewardedLoader.show(getActivity());
            } else {
                if (!rewardedLoader.isLoadingAd()) {
                    rewardedLoader.load();
                }

                showLoadingDialog();
                // The status observer continues the flow: READY shows the ad, and ERROR unlocks
                // without it.
                rewardedLoader.getStatus().observe(this, adStatusObserver);
            }
        }
    }

    private void showNativeAdIfNeeded() {
        // Skips the request when the dialog is not currently showing.
        if (getContext() == null || getDialog() == null || !getDialog().isShowing()) {
            return;
        }

        AdmobNativeBufferedLoader loader = MainAdsLoader.getInstance(getContext()).getNativeLoader();
        // When the setting says to skip empty ads and the loader has no fresh ad, the container is
        // cleared and hidden instead of waiting for a load.
        if (ThemeSettings.skipEmptyNativeAd(getContext()) && loader.isFreshEmpty()) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
        } else {
            // The result is rendered by displayAd; errors are only logged.
            loader.getNativeAd(true).subscribe(adResult -> displayAd(adResult), e -> logNativeAdError(e));
        }
    }

    public UnlockApplyCallscreenBSD() {
    }

    /**
     * The argument keys stored here are the ones onCreateView reads back.
     */
    public static UnlockApplyCallscreenBSD newInstance(String shortname, String nameBase) {
        Bundle args = new Bundle();
        args.putString("shortname", shortname);
        args.putString("resource", nameBase);
        UnlockApplyCallscreenBSD bsd = new UnlockApplyCallscreenBSD();
        bsd.setArguments(args);
        return bsd;
    }

    /**
     * The theme is marked unlocked before updateCtaState, so the button switches to Download (or
     * Apply if the theme is already on disk). Without a network, the download is not started and
     * the user can tap Download later.
     */
    private void onThemeUnlocked() {
        ThemeSettings.markCsUnlocked(getContext(), shortName);
        updateCtaState();

        if (getContext() == null) {
            return;
        }

        if (Utility.isNetworkConnected(requireContext())) {
            startDownload();
        }
    }

    /**
     * Marks the download finished before updateCtaState, which hides the progress group and shows
     * Apply if the theme is now found on disk.
     */
    private void showCompleteProgress() {
        progressBar.setProgress(100);
        progressText.setText(100 + "%");
        downloaded = true;
        updateCtaState();
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Maps state to the button. Locked gives OK on a white background with a blue stroke, and
     * shows the ad icon unless the theme is on disk. Unlocked and on disk gives Apply. Unlocked
     * and missing gives Download. The last two use the blue background with white text.
     */
    private void updateCtaState() {
        if (!isAdded()) {
            return;
        }

        // A fragment that is added but has no context cannot build the button, so the sheet is
        // dismissed.
        if (getContext() == null) {
            dismissAllowingStateLoss();
            return;
        }

        boolean isUnlocked = ThemeSettings.isCsUnlocked(getContext(), shortName);
        boolean exists = WallpaperDiskManager.callerThemeExists(getContext(), shortName);

        // The rewarded ad icon is hidden once the theme is either unlocked or already on disk.
        int adVisibility = (isUnlocked || exists) ? View.GONE : View.VISIBLE;
        rewardedAdIcon.setVisibility(adVisibility);

        ctaButton.setVisibility(View.VISIBLE);
        // Any progress display from a running or failed download is replaced by the button.
        progressGroup.setVisibility(View.GONE);

        Drawable bg = ContextCompat.getDrawable(requireContext(), isUnlocked ? R.drawable.bg_cta_bluebg_rounded25 : R.drawable.bg_cta_whitebg_bluestroke_rounded25);
        ctaButton.setBackground(bg);

        String cta = isUnlocked ? (exists ? getString(R.string.apply) : getString(R.string.download)) : getString(R.string.ok);
        ctaButton.setText(cta);

        int textColor = ContextCompat.getColor(requireContext(), isUnlocked ? R.color.white : R.color.blue_4990DE);
        ctaButton.setTextColor(textColor);

        ctaButton.setOnClickListener(v -> onCtaClicked(isUnlocked, exists, v));

        if (firstUpdate) {
            firstUpdate = false;

            // Preloads the rewarded ad once for a locked theme, so a later tap can show it without
            // waiting.
            if (!isUnlocked && !rewardedLoader.isAdLoaded() && !rewardedLoader.isLoadingAd()) {
                rewardedLoader.load();
            }
        }
    }

    private void incrementSessionStats() {
        // The shared SessionStats counter limits the battery optimization prompt to the first
        // apply while the counter is still 0.
        if (SessionStats.batteryPromptsShown < 1) {
            SessionStats.batteryPromptsShown++;
            Utility.showBatteryOptimizationDialog(getContext(), getParentFragmentManager());
        }
    }

    private void showLoadingDialog() {
        UnlockWithVideoLoadingDialog dlg = UnlockWithVideoLoadingDialog.newInstance();
        // The tag here is how dismissLoadingDialog finds this dialog again.
        dlg.show(getChildFragmentManager(), "UnlockWithVideoLoadingDialog");
    }

    private void startAdCountdown(int remainingSeconds) {
        // The duration comes from the ad refresh delay. Ticks fire every 100 ms but do nothing;
        // only onFinish acts.
        long millisInFuture = AdConfigHelper.getAdRefreshDelayMs();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                // When the serve count has reached the configured maximum, the loader's fresh ad
                // is moved to seen once the delay has passed.
                if (remainingSeconds >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }
        }.start();
    }

    private void startDownload() {
        Context ctx = getContext();

        // shortName serves as the package identifier for both the state handler and the download
        // request.
        String packageUrl = shortName;
        downloaded = false;

        // Prepare or reuse a download state handler
        if (mDownloadStateHandler == null) {
            mDownloadStateHandler = new DownloadPackageService.DownloadStateHandler(ctx, packageUrl, new IOnResult<Bundle>() {
                @Override
                public void finish(Bundle result) {
                    String status = result.getString("package_status");
                    result.getBoolean("package_duplicate", false);

                    // The status string drives the UI. Progress updates the bar, a start swaps the
                    // button for the progress group, an error restores the button, and zip success
                    // completes the download.
                    switch (status) {
                        case "download_progress":
                            int progress = result.getInt("package_progress");
                            updateProgress(progress);
                            break;
                        case "no_download":
                            // Nothing is downloading, so the listener is dropped without changing
                            // the UI.
                            unregisterDownloadHandler();
                            break;
                        case "download_started":
                            Log.d("UnlockApplyCallscreenBSD", "mDownloadStateHandler - STARTED");
                            FirebaseCrashlytics.getInstance().log("Download started. shortname: " + shortName);
                            // INVISIBLE keeps the button's layout space while the progress group
                            // takes its place.
                            ctaButton.setVisibility(View.INVISIBLE);
                            progressGroup.setVisibility(View.VISIBLE);
                            progressBar.setProgress(0);
                            progressText.setText("0%");
                            break;
                        case "download_error":
                            unregisterDownloadHandler();
                            // Restores the button for the current state, so the user can retry the
                            // download.
                            updateCtaState();
                            break;
                        case "zip_success":
                            updateProgress(100);
                            // showCompleteProgress sets downloaded and refreshes the button before
                            // the handler is released and other screens are notified.
                            showCompleteProgress();
                            unregisterDownloadHandler();
                            GlobalEventBus.getInstance().post(new NewThemeDownloaded(shortName));
                            break;
                    }
                }
            });
        }

        // The download URL is the configured CDN base followed by the resource name.
        String baseUrl = AppSettings.getResCdn(getContext()) + resourceName;
        String callerThemesFolder = WallpaperDiskManager.getAppsDir(requireContext(),
                "callerThemes/").getAbsolutePath();
        // The package is saved under the app's callerThemes folder, where the disk lookup in
        // updateCtaState checks for the theme.
        DownloadPackageService.doStartDownload(ctx, packageUrl, baseUrl, callerThemesFolder, null);
    }

    private void unregisterDownloadHandler() {
        if (mDownloadStateHandler != null) {
            // Setting the field to null afterwards prevents a second unregister and lets
            // startDownload register a new handler.
            mDownloadStateHandler.unregister(getContext());
            mDownloadStateHandler = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Sets the custom enter and exit animations on the dialog window once it exists.
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the bottom sheet theme before onCreateDialog builds the dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        rewardedLoader = MainAdsLoader.getInstance(getContext()).getRewardedLoader();
        // Reward events are tied to this fragment's lifecycle and only set rewardEarned.
        rewardedLoader.getRewardEvents().observe(this, rewardObserver);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        // The sheet is sized and expanded when the dialog is shown.
        dialog.setOnShowListener(d -> configureBottomSheet(d));
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_unlock_apply_callscreen, container);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent window background lets the layout's own shape show through.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
        }

        // Without arguments, shortName and resourceName stay null.
        Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
            resourceName = args.getString("resource");
        }

        ctaButton = view.findViewById(R.id.cta);
        rewardedAdIcon = view.findViewById(R.id.rewarded_ad_icon);
        progressGroup = view.findViewById(R.id.progress_group);
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.progress_text);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);

        // Runs after every view is bound, because updateCtaState writes to all of them.
        updateCtaState();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether or not a download finished.
        GlobalEventBus.getInstance().post(new DialogDissmisedEvent(downloaded, shortName));
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before unlocking, so each reward unlocks only once.
        if (rewardEarned) {
            rewardEarned = false;
            onThemeUnlocked();
        }

        // Records this sheet as the currently visible screen.
        ThemeSettings.setCurrVisibleScreen(getContext(), "cs_unlock_bsd");
    }

    @Override
    public void onStart() {
        super.onStart();
        // A native ad is requested each time the sheet starts, so it can refresh after returning
        // from the rewarded ad.
        showNativeAdIfNeeded();
    }
}
