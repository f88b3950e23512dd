/*
 * Bottom sheet that downloads a caller theme package, shows its progress and preview, and can show
 * a native ad. newInstance stores the short name, resource path and preview URL as arguments.
 * onCreateView reads them back and then initViews wires the views, loads the preview and starts
 * the download. A DownloadStateHandler turns package status strings into progress updates. On
 * "zip_success" the sheet shows the completed state, may load the ad and posts NewThemeDownloaded.
 * Apply posts OnApplyCallscreen, and every dismissal posts DialogDissmisedEvent with the
 * completion flag. Each ad display starts a countdown that can move the loader's fresh ads to
 * seen.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper.dialog;

import android.app.Dialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.IOnResult;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.NewThemeDownloaded;
import com.privolor.livewallpaper.events.OnApplyCallscreen;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class DownloadCallerThemeBSD extends BottomSheetDialogFragment {

    /**
     * Created once in startDownload and unregistered when the download reaches success, error or
     * "no_download".
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView percentageText;
    private ImageView previewImage;
    private View loadingView;
    private String shortName;
    private String resource;
    private String previewUrl;
    /**
     * Set only on "zip_success" and reported on dismiss, so closing early reports false.
     */
    private boolean downloadCompleted;
    /**
     * Only the latest countdown is kept, and starting a new one cancels the previous one.
     */
    private CountDownTimer adTimer;
    /**
     * Disposed in onDestroyView so an ad arriving after the view is gone is not delivered.
     */
    private Disposable nativeAdSubscription;
    private ViewGroup nativeAdContainer;
    private View applyButton;
    private View bottomMarginView;
    private FirebaseAnalytics analytics;
    private ImageView closeButton;


    /**
     * Only a non-error, non-empty Admob unified result is shown. Any other result leaves the
     * container as it was.
     */
    private void displayNative(NativeAdResult ad) {
        Log.d("DownloadCallerThemeBSD","displayAd");

        if (ad == null || ad.isError()) {
            Log.d("DownloadCallerThemeBSD","displayNative - error. Skipping.");
        } else {
            // display native ad
            if (!ad.isEmpty()) {
                if (ad.isAdmobUnified()) {
                    displayAdmobNative(((NativeAdResultAdmobUnified)ad).nativeAd);
                }
            }
        }
    }


    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d("DownloadCallerThemeBSD","displayAdmobNative");
        AdmobNativePresenter presenter = new AdmobNativePresenter(getContext());
        View adContainer = presenter.inflateAdView(nativeAd, R.layout.admob_native_home_plus_icon, true);
        // The container is cleared before adding, so a repeat call replaces the ad instead of
        // stacking a second one.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adContainer);
        nativeAdContainer.setVisibility(View.VISIBLE);

        // The serve count is passed on as an ad count and compared with the refresh threshold when
        // the timer ends.
        int secs = MainAdsLoader.getInstance(getContext()).getNativeLoader().incrementFreshServeCount();
        startAdCountdown(secs);
    }


    private FirebaseAnalytics getAnalytics(Context context) {
        // The analytics instance is fetched on first use and reused afterwards.
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }


    private void onNativeAdResult(NativeAdResultAdmobUnified ad) {
        displayNative(ad);
    }


    private static void onNativeAdError(Throwable thr) {
        Log.e("DownloadCallerThemeBSD", "getNativeAdResult", thr);
    }


    /**
     * The peek height is 85% of the full display height, so a 2000 px tall screen gives 1700 px.
     * The sheet opens expanded, cannot be dragged, but can still be hidden.
     */
    private static void configureBottomSheet(DialogInterface dialogInterface) {
        int adAreaHeightPercent = 85;
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        FrameLayout sheet = d.findViewById(com.privolor.keyboard.theme.supercolor.R.id.design_bottom_sheet);
        BottomSheetBehavior bsb = BottomSheetBehavior.from(sheet);
        int peekHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * (adAreaHeightPercent / 100.0f));
        bsb.setHideable(true);
        bsb.setDraggable(false);
        bsb.setPeekHeight(peekHeight);
        bsb.setState(BottomSheetBehavior.STATE_EXPANDED);
    }


    private void onCloseClick(View v) {
        dismiss();
    }


    /**
     * Clicks arrive throttled to one per second. A missing short name ignores the click.
     * dismissAllowingStateLoss lets the sheet close even after the activity has saved its state.
     */
    private void onApplyClick(Object ignored) {
        if (shortName == null) return;
        GlobalEventBus.getBus().post(new OnApplyCallscreen());
        dismissAllowingStateLoss();
    }


    private void loadNativeAd() {
        // The ad loads only when the feature is enabled, a context exists and the dialog is on
        // screen.
        if (!AdConfigHelper.isDownloadNativeAdEnabled()) return;

        if (getContext() == null || getDialog() == null || !getDialog().isShowing()) return;
        // Once the ad-click limit is reached and fresh ads remain, the container is hidden and
        // nothing is requested. If the limit is reached but no fresh ads remain, loading still
        // goes ahead.
        if (ThemeSettings.hasReachedAdClickLimit(getContext()) && hasNativeAd()) {
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
            return;
        }

        // The subscription is kept, so it is disposed when the sheet's view is destroyed.
        nativeAdSubscription = getNativeAdObservable()
                .subscribe(result -> onNativeAdResult((NativeAdResultAdmobUnified) result),
                        error -> onNativeAdError((Throwable) error)
                );
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a pending ad result from touching views after they are destroyed.
        if (nativeAdSubscription != null) {
            nativeAdSubscription.dispose();
        }
        super.onDestroyView();
    }


    public static DownloadCallerThemeBSD newInstance(String shortName, String resource, String preview_url) {
        Bundle args = new Bundle();
        // These keys must match the ones read back in onCreateView.
        args.putString("shortname", shortName);
        args.putString("resource", resource);
        args.putString("preview_url", preview_url);
        DownloadCallerThemeBSD fragment = new DownloadCallerThemeBSD();
        fragment.setArguments(args);
        return fragment;
    }


    private void sendFirebaseEvent(String event, String action, String shortName) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("shortname", shortName);
            // An analytics failure is logged and reported instead of thrown, so it cannot
            // interrupt the completion flow.
            getAnalytics(getContext()).logEvent(event, bundle);
        } catch(Exception exc) {
            Log.e("DownloadCallerThemeBSD", "sendFirebaseEvent", exc);
            FirebaseHelper.logException(exc);
        }
    }


    private void showDownloadComplete() {
        titleText.setText(R.string.download_complete);
        downloadCompleted = true;

        // The apply button stays hidden unless the remote ad config enables it.
        if (AdConfigHelper.isApplyButtonEnabled()) {
            applyButton.setVisibility(View.VISIBLE);
        }

        sendFirebaseEvent("Caller_Animations_Gallery", "callscreen_download_completed", shortName);
    }


    private void updateProgress(int percent) {
        progressBar.setProgress(percent);
        // A value of 42 shows the bar at 42 and the text "42%".
        percentageText.setText(percent + "%");
    }


    private void initViews(View v) {
        progressBar = v.findViewById(R.id.progress_bar);

        closeButton = v.findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClick);

        titleText = v.findViewById(R.id.downloadingTheme);
        percentageText = v.findViewById(R.id.percentage);
        previewImage = v.findViewById(R.id.preview);
        loadingView = v.findViewById(R.id.progressBar);
        nativeAdContainer = v.findViewById(R.id.native_ad_container);
        applyButton = v.findViewById(R.id.applyTv);
        bottomMarginView = v.findViewById(R.id.bottomMarginView);


        // The spinner is hidden only on success. If the preview fails to load, it stays visible
        // next to the empty image.
        Picasso.get().load(previewUrl).into(previewImage, new Callback() {
            @Override
            public void onSuccess() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        });

        // The download starts before the apply button is wired, and apply does nothing visible
        // until the button is shown on completion.
        startDownload();
        RxView.clicks(applyButton)
                .throttleFirst(1000, TimeUnit.MILLISECONDS)
                .subscribe(this::onApplyClick);
        ThemeSettings.setCurrVisibleScreen(getContext(), "cs_old_download_bsd");
    }


    private void startAdCountdown(int adsCount) {
        // adsCount is the serve count from displayAdmobNative. When the refresh delay ends, a
        // count of 3 against a maximum of 3 moves fresh ads to seen, while a count of 2 leaves
        // them. The 100 ms ticks do nothing.
        long time = AdConfigHelper.getAdRefreshDelayMs();
        if (adTimer != null) adTimer.cancel();
        adTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                int threshold = AdConfigHelper.getAdMaxServeCount();
                // Request new native ad
                if (adsCount >= threshold) {
                    MainAdsLoader.getInstance(getContext()).getNativeLoader().moveFreshToSeen();
                }
            }
        }.start();
    }


    private void startDownload() {
        Context context = getContext();
        String shortName = this.shortName;
        // The handler is built only once, but doStartDownload runs on every call. The download URL
        // is the resource CDN base plus the resource path, and the files go into the
        // "callerThemes/" apps directory.
        if (downloadStateHandler == null) {
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(
                    context, shortName, new IOnResult<Bundle>() {
                @Override
                public void finish(Bundle result) {
                    String status = result.getString("package_status");
                    result.getBoolean("package_duplicate", false);
                    switch (status) {
                        case "download_started": {
                            Log.d("DownloadCallerThemeBSD", "mDownloadStateHandler - STARTED");
                            FirebaseCrashlytics.getInstance().log("Download started. shortname: " + DownloadCallerThemeBSD.this.shortName);
                            break;
                        }
                        case "download_progress": {
                            int progress = result.getInt("package_progress");
                            updateProgress(progress);
                            break;
                        }

                        case "zip_success": {
                            // Order matters: progress reaches 100, the completed state shows, the
                            // handler unregisters so no more updates arrive, the ad may load, and
                            // then other screens are notified of the new theme.
                            updateProgress(100);
                            showDownloadComplete();
                            unregisterDownloadHandler();

                            // When ads are configured to load in onStart, they are not requested
                            // again here, so each sheet requests its ad in only one of the two
                            // places.
                            if (!AdConfigHelper.isNativeAdOnStart()) {
                                loadNativeAd();
                            }

                            GlobalEventBus.getBus().post(new NewThemeDownloaded(DownloadCallerThemeBSD.this.shortName));
                            break;
                        }

                        case "download_error": {
                            // Failure and "no_download" only stop listening, leaving the title and
                            // progress as they were.
                            unregisterDownloadHandler();
                            break;
                        }

                        case "no_download": {
                            unregisterDownloadHandler();
                            break;
                        }
                    }
                }
            });
        }

        DownloadPackageService.doStartDownload(context, shortName, AppSettings.getResCdn(getContext()) + resource,
                WallpaperDiskManager.getAppsDir(context, "callerThemes/").getAbsolutePath(), null);
    }


    private void unregisterDownloadHandler() {
        if (downloadStateHandler != null) {
            downloadStateHandler.unregister(getContext());
        }

    }


    public Observable getNativeAdObservable() {
        // Native ads come from the shared MainAdsLoader's native loader rather than one owned by
        // this sheet.
        return MainAdsLoader.getInstance(getContext()).getNativeLoader().getNativeAd(true);
    }

    public boolean hasNativeAd() {
        // True while the shared loader's fresh ad pool is not empty.
        return !MainAdsLoader.getInstance(getContext()).getNativeLoader().isFreshEmpty();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window animations are set once the dialog's window exists, and they apply to how the
        // sheet enters and leaves.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);

        // open bottom sheet to take up 85% height
        dialog.setOnShowListener(DownloadCallerThemeBSD::configureBottomSheet);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bsd_downloading_caller_theme, container);

        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // requestFeature must run before the dialog's content is set. Touches outside do not
            // cancel the sheet, so it closes through the close button, apply or back.
            getDialog().setCanceledOnTouchOutside(false);
        }

        // restore arguments
        Bundle args = getArguments();
        // The arguments must be read before initViews, because initViews loads previewUrl and
        // starts the download with shortName and resource.
        if (args != null) {
            shortName = args.getString("shortname");
            resource = args.getString("resource");
            previewUrl = args.getString("preview_url");
        }

        initViews(v);

        return v;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // notify listeners that the dialog was dismissed
        GlobalEventBus.getBus().post(new DialogDissmisedEvent(downloadCompleted, shortName));
    }


    @Override
    public void onResume() {
        super.onResume();
        // The current-screen marker is set again on resume, since another screen may have replaced
        // it while this one was in the background.
        ThemeSettings.setCurrVisibleScreen(getContext(), "cs_old_download_bsd");
    }


    @Override
    public void onStart() {
        super.onStart();
        // loadNativeAd checks that the dialog is showing, so loading here works only after onStart
        // has shown the dialog.
        if (AdConfigHelper.isNativeAdOnStart())
            loadNativeAd();
    }
}
