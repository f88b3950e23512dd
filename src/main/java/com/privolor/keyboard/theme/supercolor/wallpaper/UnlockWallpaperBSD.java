/*
 * Shows a bottom sheet that makes the user watch a rewarded ad before applying a wallpaper, and
 * switches to an apply state once ThemeSettings records the package as unlocked. updateUi reads
 * that flag and rebuilds the title, the icon and the call-to-action, rebinding the click listener
 * with the current value. Tapping while locked shows the rewarded ad if one is loaded. Otherwise
 * it observes the loader's status, starts a load if none is running, and shows a loading dialog
 * until READY or ERROR arrives. An earned reward only sets a flag, which onResume turns into the
 * unlock, while a load error unlocks directly. A native ad is requested on every start.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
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
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.helper.UnlockWithVideoLoadingDialog;

/**
 * A dialog that unlocks a wallpaper by watching a rewarded ad and then lets the user apply it.
 */
public class UnlockWallpaperBSD extends BottomSheetDialogFragment {

    private static final String TAG = "UnlockWallpaperBSD";

    private String packageName;
    private TextView titleText;
    private TextView ctaButton;
    private View rewardedAdIcon;
    private ViewGroup nativeAdContainer;
    /**
     * Shared rewarded ad loader from MainAdsLoader; its LiveData streams are observed with this
     * fragment as the lifecycle owner.
     */
    private AdmobRewardedLoader rewardedLoader;
    private CountDownTimer adTimer;
    /**
     * Limits the rewarded preload in updateUi to the first bind; later updateUi calls after an
     * unlock do not start a load.
     */
    private boolean firstBind = true;
    /**
     * Set by the reward observer and consumed in onResume, so the unlock and UI refresh run once
     * the fragment is resumed after the ad.
     */
    private boolean rewardEarned = false;

    /**
     * One observer instance is kept per stream, so repeated observe calls with the same owner add
     * it only once.
     */
    final private Observer rewardObserver = item -> onRewardEarned((RewardItem) item);
    final private Observer statusObserver = status -> onAdStatusChanged((AdStatus) status);

    /**
     * The no-argument constructor lets the fragment manager recreate this fragment; the package
     * name travels in the arguments bundle.
     */
    public UnlockWallpaperBSD() {
    }

    /**
     * Create a new instance of the dialog for the given wallpaper.
     *
     * @param packageName of the wallpaper item to unlock
     */
    public static UnlockWallpaperBSD newInstance(String packageName) {
        UnlockWallpaperBSD f = new UnlockWallpaperBSD();

        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putString("arg_package_name", packageName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
        MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
        rewardedLoader = mainAdsLoader.getRewardedLoader();
        // Registered with the fragment as owner. LiveData delivers to it only while the fragment
        // is at least started, and removes it when the fragment is destroyed.
        rewardedLoader.getRewardEvents().observe(this, rewardObserver);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        BottomSheetDialog bsDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        bsDialog.setOnShowListener((dialog) -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;

            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int height = metrics.heightPixels;
            // Example: on a 2000-pixel tall display the peek height is (int)(2000 * 0.85) = 1700
            // pixels.
            int maxHeight = (int) (height * 0.85f);
            behavior.setHideable(true);
            // Dragging is enabled, so the user can swipe the sheet down to hide it.
            behavior.setDraggable(true);
            behavior.setPeekHeight(maxHeight);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return bsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.bsd_unlock_wallpaper, container);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Here a tap outside the sheet dismisses it.
            getDialog().setCanceledOnTouchOutside(true);
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out beyond the screen's decor insets.
            getDialog().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            View decorView = getDialog().getWindow().getDecorView();

// Hide the status and navigation bars.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            // With IMMERSIVE_STICKY, bars revealed by a swipe appear only briefly and then hide
            // again.
            decorView.setSystemUiVisibility(uiOptions);
        }

        Bundle args = getArguments();
        if (args != null) {
            // The package name is read before initViews because updateUi looks up its unlock
            // state.
            this.packageName = args.getString("arg_package_name");
        }

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        titleText = view.findViewById(R.id.title);
        ctaButton = view.findViewById(R.id.cta);
        rewardedAdIcon = view.findViewById(R.id.rewarded_ad_icon);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);

        // The first updateUi call is also the one that may start the rewarded preload.
        updateUi();
    }

    private void updateUi() {

        // Every visual choice below, and the click behavior, branches on this single flag.
        boolean unlocked = ThemeSettings.isLwUnlocked(getContext(), packageName);

        titleText.setText(getString(unlocked ? R.string.unlock_successfully : R.string.watch_ad_to_apply_theme));
        rewardedAdIcon.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        ctaButton.setBackground(ContextCompat.getDrawable(requireContext(), unlocked ? R.drawable.bg_cta_bluebg_rounded25 : R.drawable.bg_cta_whitebg_bluestroke_rounded25));
        ctaButton.setText(getString(unlocked ? R.string.apply : R.string.ok));
        ctaButton.setTextColor(ContextCompat.getColor(requireContext(), unlocked ? R.color.white : R.color.blue_4990DE));

        // The listener captures the flag at bind time, so updateUi must run again after an unlock
        // for the button to apply the wallpaper instead of showing an ad.
        ctaButton.setOnClickListener(view -> onApplyClicked(unlocked, view));

        if(firstBind){
            firstBind = false;
            // Loads only when the wallpaper is locked and the loader is neither loaded nor already
            // loading, so no duplicate request is made.
            if(!unlocked && !rewardedLoader.isAdLoaded() && !rewardedLoader.isLoadingAd()){
                //Load next rewarded ad programmatically (preload before user taps button)
                rewardedLoader.load();
            }
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    private void onApplyClicked(boolean unlocked, View applyButton) {
        if (unlocked) {
            // When unlocked, the sheet closes first. Then, depending on config, either the
            // apply-wallpaper sheet opens through the parent fragment manager or an OnApplyPackage
            // event is posted.
            dismissAllowingStateLoss();
            if(AdConfigHelper.isApplyWallpaperDialogEnabled())
                ApplyWallpaperBSD.newInstance(packageName).show(getParentFragmentManager(), "ApplyLwBSD");
            else
                GlobalEventBus.getBus().post(new OnApplyPackage(packageName));

        } else {


            // A loaded ad is shown at once; the reward comes back later through rewardObserver.
            if(rewardedLoader.isAdLoaded()){
                rewardedLoader.show(getActivity());
            }
            else{
                //Show Loading Spinner Dialog
                rewardedLoader.getStatus().observe(this, statusObserver);

                // The status observer is attached before any load starts, and a load is started
                // only if none is already in flight.
                if(!rewardedLoader.isLoadingAd()){
                    rewardedLoader.load();
                }

                showLoadingDialog();
            }

        }
    }
    private void displayAdResult(NativeAdResult nativeAdResult) {

        Log.d(TAG, "displayAd");
        // The result may arrive after the sheet has closed, so it is dropped when the fragment is
        // detached or has no context.
        if (!isAdded() || getContext() == null) {
            return;
        }
        if (nativeAdResult == null || nativeAdResult.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

            // Only the unified result type is cast and displayed; other types are ignored.
            if (nativeAdResult.isAdmobUnified()) {
                NativeAd nativeAd = ((NativeAdResultAdmobUnified) nativeAdResult).nativeAd;
                displayAdmobNative(nativeAd);
            }

    }
    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");

        View view = new AdmobNativePresenter(getContext())
                .createAdView(nativeAd, R.layout.admob_native_unlock_apply_wallpaper_bsd);

        // Removes any earlier ad view first, so the container holds exactly one ad.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(view);
        nativeAdContainer.setVisibility(View.VISIBLE);
        {
            MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
            AdmobNativeBufferedLoader adLoader = mainAdsLoader.getNativeLoader();
            // Each display increments the shared fresh serve count, and this ad's countdown
            // compares that count with the configured maximum.
            int freshServeCount = adLoader.incrementFreshServeCount();
            startAdCountdown(freshServeCount);
        }


    }

    private void startAdCountdown(int freshServeCount) {
        long timeoutMs = AdConfigHelper.getAdRefreshDelayMs();
        if (adTimer != null) adTimer.cancel();
        adTimer = new CountDownTimer(timeoutMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Refresh the ad once it has been served often enough
                if (freshServeCount >= AdConfigHelper.getAdMaxServeCount()) {
                    MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
                    AdmobNativeBufferedLoader adLoader = mainAdsLoader.getNativeLoader();
                    adLoader.moveFreshToSeen();
                }


            }
        }.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before unlocking, so one reward triggers exactly one unlock and UI
        // refresh.
        if(rewardEarned){
            rewardEarned = false;
            onRewardUnlocked();
        }
        ThemeSettings.setCurrVisibleScreen(getContext(), "lw_unlock_bsd");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a native ad each time the sheet starts.
        refreshNativeAd();
    }

    private void refreshNativeAd() {

        if (getContext() == null) {
            return;
        }
        // Skips when there is no context or when the dialog is not yet showing.
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }
        AdmobNativeBufferedLoader loader = MainAdsLoader.getInstance(getContext()).getNativeLoader();

        // For an ad-free user with a fresh cached ad, any ad already shown is removed and hidden,
        // and no request is made.
        if (ThemeSettings.isAdFree(getContext()) && !loader.isFreshEmpty()) {
            //remove reserved/previously added ad
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
            return;
        }

        // Results go to displayAdResult, which checks again that the fragment is attached before
        // touching views.
        loader
                .getNativeAd(true)
                .subscribe((nativeAdResult) -> {
                    displayAdResult((NativeAdResult) nativeAdResult);
                }, (e) -> logAdError(e));
    }

    private static void logAdError(Throwable e) {
        Log.e(TAG, "getNativeAdResult", e);
    }

    private void showLoadingDialog() {
        UnlockWithVideoLoadingDialog d = UnlockWithVideoLoadingDialog.newInstance();
        // Uses the child fragment manager and a fixed tag so dismissLoadingDialog can find this
        // dialog again.
        FragmentManager fm = getChildFragmentManager();
        d.show(fm, "UnlockWithVideoLoadingDialog");
    }

    private void dismissLoadingDialog(){
        FragmentManager fm = getChildFragmentManager();

        Fragment frag = fm.findFragmentByTag("UnlockWithVideoLoadingDialog");
        // Does nothing when no loading dialog is present, so it can be called on any status.
        if (frag instanceof UnlockWithVideoLoadingDialog) {
            ((UnlockWithVideoLoadingDialog)frag).dismiss();
        }
    }
    private void onAdStatusChanged(AdStatus status){
        switch(status){
            // A failed ad load still unlocks the wallpaper, so the user is not left locked out.
            case ERROR:
                dismissLoadingDialog();
                onRewardUnlocked();//unlock and continue
                break;
            // Hides the spinner and shows the ad that just loaded. Any other status leaves the
            // spinner in place.
            case READY:
                dismissLoadingDialog();
                rewardedLoader.show(getActivity());
                break;

        }
    }
    private void onRewardEarned(RewardItem rewardItem){
        rewardEarned = true;
    }

    public void onRewardUnlocked() {
        // Persists the unlock for this package, then rebuilds the UI so the button switches to
        // apply and gets a new listener.
        ThemeSettings.markLwUnlocked(getContext(), packageName);
        updateUi();
    }
}
