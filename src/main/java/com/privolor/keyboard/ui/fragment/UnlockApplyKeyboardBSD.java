/*
 * Bottom sheet that unlocks a keyboard theme through a rewarded ad, then downloads it and lets the
 * user apply it. onCreateView reads the theme short name and calls updateCtaState, which sets the
 * button's label, colours and click action from the stored unlock flag and the install check. When
 * locked, a click shows a rewarded ad or loads one behind a loading dialog. A reward sets a flag
 * that onResume turns into unlockAndApply, which saves the unlock and starts the download.
 * Download results arrive on the main thread and drive the progress bar, and onDismiss reports
 * whether a download finished. A native ad is requested in onStart, dropped in onStop, and after
 * each display a timer may retire the buffered fresh ads.
 */
package com.privolor.keyboard.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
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
import com.privolor.keyboard.InstalledAppRepository;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdStatus;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeBufferedLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.AdmobRewardedLoader;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.keyboard.utils.ActivationStep;
import com.privolor.keyboard.utils.ThemeDownloadHelper;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.helper.UnlockWithVideoLoadingDialog;
import com.privolor.livewallpaper.util.Utility;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import live.wallpaper.widgets3d.R;

/**
 * Create through newInstance so the short name sits in the arguments under the "shortname" key
 * that onCreateView reads back.
 */
public class UnlockApplyKeyboardBSD extends BottomSheetDialogFragment {

    /**
     * Used as the unlock key and also passed to the install check as the package name; it stays
     * null when no arguments were set.
     */
    private String shortName;
    private TextView ctaButton;
    private View rewardedAdIcon;
    private View progressGroup;
    private ProgressBar progressBar;
    private TextView progressText;
    private ViewGroup nativeAdContainer;
    /**
     * Cleared when a download starts and set only when a download reports SUCCESS; onDismiss sends
     * it with the dismissal event.
     */
    private boolean downloaded;

    private ThemeDownloadHelper downloadHelper;
    /**
     * Non-null and not disposed while a download is running; startDownload checks this to ignore
     * repeated starts.
     */
    private Disposable downloadSubscription;
    private Disposable nativeAdSubscription;
    private CountDownTimer adTimer;
    private AdmobRewardedLoader rewardedLoader;

    /**
     * Lets only the first updateCtaState call preload the rewarded ad; later refreshes skip the
     * preload.
     */
    private boolean initialLoadPending = true;
    /**
     * Set by the reward observer and consumed in onResume, so the unlock runs when the fragment is
     * back in front rather than inside the reward callback.
     */
    private boolean rewardEarned = false;

    /**
     * Kept as single instances so every observe call passes the same observer object.
     */
    private final Observer<RewardItem> rewardObserver =
            item -> onRewardEarned(item);

    private final Observer<AdStatus> adStatusObserver =
            status -> onAdStatusChanged(status);

    /**
     * Finds the dialog by the same tag showLoadingDialog uses; does nothing when none is attached.
     */
    private void dismissLoadingDialog() {
        Fragment existing = getChildFragmentManager().findFragmentByTag("UnlockWithVideoLoadingDialog");
        if (existing instanceof UnlockWithVideoLoadingDialog) {
            ((UnlockWithVideoLoadingDialog) existing).dismiss();
        }
    }

    /**
     * Null or error results are skipped, and only the unified native type is rendered; any other
     * result type is dropped without a log.
     */
    private void displayNativeAdResult(NativeAdResult result) {
        Log.d("UnlockApplyKeyboardBSD", "displayAd");
        if (result == null || result.isError()) {
            Log.d("UnlockApplyKeyboardBSD", "displayNative - error. Skipping.");
            return;
        }
        if (result.isAdmobUnified()) {
            showAdmobNative(((NativeAdResultAdmobUnified) result).nativeAd);
        }
    }

    /**
     * Replaces any earlier ad view, then starts the refresh timer with the serve count returned by
     * the increment.
     */
    private void showAdmobNative(NativeAd nativeAd) {
        Log.d("UnlockApplyKeyboardBSD", "displayAdmobNative");
        View adView = new AdmobNativePresenter(getContext()).createAdView(nativeAd, R.layout.admob_native_unlock_apply_keyboard_callscreen_bsd);
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        nativeAdContainer.setVisibility(View.VISIBLE);
        scheduleAdReload(MainAdsLoader.getInstance(getContext()).getNativeLoader().incrementFreshServeCount());
    }

    private boolean isAppInstalled(String pkg) {
        return InstalledAppRepository.isInstalled(pkg);
    }

    private static void logNativeAdError(Throwable t) {
        Log.e("UnlockApplyKeyboardBSD", "getNativeAdResult", t);
    }

    private void onRewardEarned(RewardItem item) {
        rewardEarned = true;
    }

    /**
     * READY closes the loading dialog and shows the ad; ERROR closes it and unlocks without a
     * reward, so a failed ad load still unlocks the theme. Other statuses are ignored.
     */
    private void onAdStatusChanged(AdStatus status) {
        switch (status) {
            case READY:
                dismissLoadingDialog();
                rewardedLoader.show(getActivity());
                break;
            case ERROR:
                dismissLoadingDialog();
                unlockAndApply();
                break;
        }
    }

    // Expands the sheet and lets it use up to 85% of the screen height.
    private static void configureBottomSheet(DialogInterface dialog) {
        BottomSheetBehavior behavior = BottomSheetBehavior.from(
                (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet));
        // For example, a display 2000 pixels tall gives 1700; the int cast drops any fraction.
        int maxHeight = (int) ((float) Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);
        behavior.setHideable(true);
        behavior.setDraggable(true);
        behavior.setPeekHeight(maxHeight);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * unlocked and installed are captured when updateCtaState sets the listener, so they reflect
     * the state at that refresh, not at click time. Unlocked and installed: close and post a theme
     * switch when a short name is set. Unlocked only: download if online, otherwise a toast.
     * Locked: show a loaded ad, or start a load unless one is running, show the loading dialog and
     * wait for status changes.
     */
    private void onCtaClicked(boolean unlocked, boolean installed, View view) {
        if (unlocked) {
            if (installed) {
                dismissAllowingStateLoss();
                if (!StringUtils.isEmpty(shortName)) {
                    GlobalEventBus.getInstance().post(new ActivationStep.SwitchTheme(shortName));
                }
            } else if (Utility.isNetworkConnected(requireContext())) {
                startDownload();
            } else {
                Toast.makeText(getContext(), R.string.please_enable_internet, Toast.LENGTH_LONG).show();
            }
        } else if (rewardedLoader.isAdLoaded()) {
            rewardedLoader.show(getActivity());
        } else {
            if (!rewardedLoader.isLoadingAd()) {
                rewardedLoader.load();
            }
            showLoadingDialog();
            rewardedLoader.getStatus().observe(this, adStatusObserver);
        }
    }

    /**
     * ERROR and SUCCESS end the subscription, which lets startDownload begin again; IN_PROGRESS
     * only moves the bar.
     */
    private void onDownloadResult(ThemeDownloadHelper.Result result) {
        switch (result.status) {
            case ERROR:
                downloadSubscription.dispose();
                Log.e("UnlockApplyKeyboardBSD", "downloadThemeZip > error status");
                // The toast is shown only while the fragment is resumed and its state is not
                // saved.
                if (isResumed() && !isStateSaved()) {
                    Toast.makeText(getContext(), "Download error", Toast.LENGTH_LONG).show();
                }
                // Hides the progress group and shows the button again, so the user can retry.
                updateCtaState();
                break;
            case SUCCESS:
                downloadSubscription.dispose();
                onDownloadComplete();
                break;
            case IN_PROGRESS:
                updateProgress(result.progress);
                break;
            default:
                break;
        }
    }

    /**
     * A failure of the stream itself is logged and the subscription disposed, which also lets a
     * later startDownload run.
     */
    private void onDownloadError(Throwable t) {
        Log.e("UnlockApplyKeyboardBSD", "downloadThemeZip > error", t);
        downloadSubscription.dispose();
    }

    /**
     * Runs only while the dialog is showing. With skipEmptyNativeAd on and no fresh ads buffered,
     * it hides the container and requests nothing. Otherwise it disposes any earlier request, so
     * only one subscription delivers to displayNativeAdResult.
     */
    private void loadNativeAdIfNeeded() {
        if (getContext() == null || getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        AdmobNativeBufferedLoader loader = MainAdsLoader.getInstance(getContext()).getNativeLoader();
        if (ThemeSettings.skipEmptyNativeAd(getContext()) && loader.isFreshEmpty()) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
            return;
        }
        if (nativeAdSubscription != null) {
            nativeAdSubscription.dispose();
        }
        nativeAdSubscription = loader.getNativeAd(true).subscribe(
                result -> displayNativeAdResult(result),
                t -> logNativeAdError(t));
    }

    public static UnlockApplyKeyboardBSD newInstance(String shortName) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        UnlockApplyKeyboardBSD fragment = new UnlockApplyKeyboardBSD();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The unlock is saved before updateCtaState, so the refresh already reads the theme as
     * unlocked. When offline, no download starts and the button offers download instead.
     */
    private void unlockAndApply() {
        ThemeSettings.markKbUnlocked(getContext(), shortName);
        updateCtaState();
        if (getContext() == null) return;
        if (Utility.isNetworkConnected(requireContext())) {
            startDownload();
        }
    }

    /**
     * Also calls updateCtaState, which hides the progress group again and shows the button.
     */
    private void onDownloadComplete() {
        progressBar.setProgress(100);
        progressText.setText("100%");
        downloaded = true;
        updateCtaState();
    }

    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        progressText.setText(percent + "%");
    }

    /**
     * Rebuilds the button on every call. Returns when the fragment is not added and dismisses when
     * there is no context. Example: unlocked and not installed gives a blue background, white
     * text, the download label and no ad icon. Locked and not installed gives the outlined style,
     * the ok label and a visible ad icon.
     */
    private void updateCtaState() {
        if (!isAdded()) return;
        if (getContext() == null) {
            dismissAllowingStateLoss();
            return;
        }
        boolean unlocked = ThemeSettings.isKbUnlocked(getContext(), shortName);
        boolean installed = isAppInstalled(shortName);
        rewardedAdIcon.setVisibility(unlocked || installed ? View.GONE : View.VISIBLE);
        ctaButton.setVisibility(View.VISIBLE);
        progressGroup.setVisibility(View.GONE);
        ctaButton.setBackground(
                ContextCompat.getDrawable(requireContext(),
                        unlocked ? R.drawable.bg_cta_bluebg_rounded25 : R.drawable.bg_cta_whitebg_bluestroke_rounded25));
        ctaButton.setText(getString(unlocked ? (installed ? R.string.apply : R.string.download) : R.string.ok));
        ctaButton.setTextColor(ContextCompat.getColor(requireContext(), unlocked ? R.color.white : R.color.blue_4990DE));
        ctaButton.setOnClickListener(view -> onCtaClicked(unlocked, installed, view));
        // The preload runs only when the theme is locked and no ad is loaded or loading.
        if (initialLoadPending) {
            initialLoadPending = false;
            if (!unlocked && !rewardedLoader.isAdLoaded() && !rewardedLoader.isLoadingAd()) {
                rewardedLoader.load();
            }
        }
    }

    private void showLoadingDialog() {
        UnlockWithVideoLoadingDialog.newInstance().show(getChildFragmentManager(), "UnlockWithVideoLoadingDialog");
    }

    /**
     * Cancels any earlier timer so only one countdown runs; ticks do nothing. On finish, the fresh
     * ads are moved to seen once adsShown reaches the max serve count. With a max of 3, a count of
     * 3 moves them and a count of 2 leaves them.
     */
    private void scheduleAdReload(int adsShown) {
        long delay = AdConfigHelper.getAdRefreshDelayMs();
        if (adTimer != null) {
            adTimer.cancel();
        }
        adTimer = new CountDownTimer(delay, 100L) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (adsShown >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }
        }.start();
    }

    /**
     * Returns while a download is active, so repeated clicks start nothing more. INVISIBLE keeps
     * the button's space while the progress group shows from 0%. Results are moved to the main
     * thread because the handlers update views.
     */
    private void startDownload() {
        if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
            return;
        }
        downloaded = false;
        ctaButton.setVisibility(View.INVISIBLE);
        progressGroup.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("0%");
        downloadHelper.download(shortName, false);
        downloadSubscription = downloadHelper.observeResults()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> onDownloadResult(result), t -> onDownloadError(t));
    }

    /**
     * Sets the sheet's window animations once the host activity exists, when a dialog and window
     * are present.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    /**
     * The download helper and rewarded loader are created here, before onCreateView calls
     * updateCtaState, which needs rewardedLoader. Reward events are observed with the fragment as
     * lifecycle owner.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        downloadHelper = new ThemeDownloadHelper(getContext());
        rewardedLoader = MainAdsLoader.getInstance(getContext()).getRewardedLoader();
        rewardedLoader.getRewardEvents().observe(this, rewardObserver);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        // The sheet is expanded only when the dialog is shown, because its bottom sheet view is
        // looked up then.
        dialog.setOnShowListener(d -> configureBottomSheet(d));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bsd_unlock_apply_keyboard, container);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Colour 0 is fully transparent, so only the inflated layout's own background is
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(true);
        }
        Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
        }
        ctaButton = view.findViewById(R.id.cta);
        rewardedAdIcon = view.findViewById(R.id.rewarded_ad_icon);
        progressGroup = view.findViewById(R.id.progress_group);
        progressBar = view.findViewById(R.id.progress_bar);
        progressText = view.findViewById(R.id.progress_text);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        // This first refresh may also preload the rewarded ad.
        updateCtaState();
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        GlobalEventBus.getInstance().post(new DialogDissmisedEvent(downloaded, shortName));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset first, so each reward unlocks only once.
        if (rewardEarned) {
            rewardEarned = false;
            unlockAndApply();
        }
        ThemeSettings.setCurrVisibleScreen(getContext(), "kb_unlock_bsd");
    }

    @Override
    public void onStart() {
        // Requests the native ad each time the fragment becomes visible; onStop drops the request.
        super.onStart();
        loadNativeAdIfNeeded();
    }

    @Override
    public void onStop() {
        // A pending native ad request is dropped here and requested again in onStart.
        if (nativeAdSubscription != null) {
            nativeAdSubscription.dispose();
            nativeAdSubscription = null;
        }
        super.onStop();
    }
}
