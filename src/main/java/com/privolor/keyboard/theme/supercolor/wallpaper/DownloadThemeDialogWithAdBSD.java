/*
 * Shows a bottom sheet that starts a theme package download as soon as its views are built, then
 * follows the download through status bundles delivered to a DownloadStateHandler callback.
 * Progress statuses move the bar and the percentage text. "zip_success" switches the sheet to its
 * completed state, may reveal the apply button, logs an analytics event and posts
 * NewThemeDownloaded on the global bus. A native ad is requested either in onStart or only after
 * the zip succeeds, depending on AdConfigHelper.isNativeAdOnStart(), and each displayed ad starts
 * a countdown that may retire the shared loader's fresh ad. Dismissal posts DialogDissmisedEvent
 * with the zipSuccess flag, and onDestroyView unregisters the handler and disposes ad
 * subscriptions.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding2.view.RxView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.ads.AdConfigHelper;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativeBufferedLoader;
import com.privolor.keyboard.theme.supercolor.ads.AdmobNativePresenter;
import com.privolor.keyboard.theme.supercolor.ads.MainAdsLoader;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResult;
import com.privolor.keyboard.theme.supercolor.ads.NativeAdResultAdmobUnified;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.NewThemeDownloaded;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import display.WindowAttributesHelper;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.concurrent.TimeUnit;

/**
 * A dialog that downloads a theme and displays its downloading progress together with a native ad.
 */
public class DownloadThemeDialogWithAdBSD extends BottomSheetDialogFragment {

    /**
     * Log tag used by the instance methods and by the static logAdError.
     */
    private static final String TAG = "DownloadThemeDialogBSD";

    private TextView percentageText;
    private ProgressBar progressBar;
    private ImageView previewImage;
    private String previewUrl;
    private String shortName;
    private String downloadUrl;
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the native ad subscription made in refreshNativeAd; clearing it in onDestroyView
     * disposes that subscription, so a late result is not delivered to views that no longer exist.
     */
    private final CompositeDisposable adDisposables = new CompositeDisposable();
    private TextView titleText;
    private ImageView closeButton;
    private View applyView;
    private View progressView;
    /**
     * Forwards status bundles for shortName to onDownloadStatus. It is set back to null whenever
     * it is unregistered, and the null checks in startDownload and onDestroyView rely on that to
     * avoid a second handler or a second unregister.
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private ViewGroup nativeAdContainer;
    /**
     * Only one countdown is kept: startAdCountdown cancels the current one before replacing it.
     */
    private CountDownTimer adTimer;
    /**
     * Created lazily on first use by getFirebaseAnalytics and then reused.
     */
    private FirebaseAnalytics analytics;
    private View bottomMarginView;
    /**
     * Becomes true only on the "zip_success" status. onDismiss reports it so listeners can tell a
     * finished download from a sheet closed early.
     */
    private boolean zipSuccess = false;

    /**
     * The no-argument constructor lets the fragment manager recreate this fragment; all inputs
     * travel in the arguments bundle built by newInstance.
     */
    public DownloadThemeDialogWithAdBSD() {
    }

    /**
     * Create a new instance of the dialog for the given theme.
     *
     * @param shortName   - short name of the theme. Used for downloading and applying it
     * @param downloadUrl - full download url. When empty, the default resource url is used.
     * @param previewUrl  - url of the theme preview image
     */
    public static DownloadThemeDialogWithAdBSD newInstance(String shortName, String downloadUrl, String previewUrl) {
        DownloadThemeDialogWithAdBSD f = new DownloadThemeDialogWithAdBSD();

        Bundle args = new Bundle();
        // These keys must match, character for character, the ones read back in onCreateView, or
        // the fields stay null.
        args.putString("shortname", shortName);
        args.putString("arg_dowload_url", downloadUrl);
        args.putString("arg_preview_url", previewUrl);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the bottom sheet theme; onCreateDialog passes the same style to the dialog it
        // builds.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The dialog is built here so that a show listener can configure the sheet's behavior once
        // the dialog is on screen.
        BottomSheetDialog bsDialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme);
        bsDialog.setOnShowListener((dialog) -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog;

            FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
            // The height comes from the system display metrics, not from this window. Example: on
            // a 2400-pixel tall display the peek height is (int)(2400 * 0.85) = 2040 pixels.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            int height = metrics.heightPixels;
            int maxHeight = (int) (height * 0.85f);
            behavior.setHideable(true);
            // Dragging is turned off, so the sheet cannot be swiped down, and it opens fully
            // expanded at once.
            behavior.setDraggable(false);
            behavior.setPeekHeight(maxHeight);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return bsDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View view = inflater.inflate(R.layout.bsd_downloading_theme, container);
        // Gives the dialog window a transparent background and no title bar, and stops taps
        // outside the sheet from dismissing it.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().setCanceledOnTouchOutside(false);
        }

        // The arguments must be read before initViews, because initViews loads previewUrl and
        // starts the download with shortName and downloadUrl.
        Bundle args = getArguments();
        if (args != null) {
            this.shortName = args.getString("shortname");
            this.downloadUrl = args.getString("arg_dowload_url");
            this.previewUrl = args.getString("arg_preview_url");
        }

        initViews(view);

        return view;
    }

    private void initViews(View view) {
        progressBar = view.findViewById(R.id.progress_bar);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this::onCloseClicked);
        titleText = view.findViewById(R.id.downloadingTheme);
        percentageText = view.findViewById(R.id.percentage);
        previewImage = view.findViewById(R.id.preview);
        progressView = view.findViewById(R.id.progressBar);
        nativeAdContainer = view.findViewById(R.id.native_ad_container);
        applyView = view.findViewById(R.id.applyTv);
        bottomMarginView = view.findViewById(R.id.bottomMarginView);
        // The loading indicator is hidden only when the preview loads successfully; on error it
        // stays visible and the stack trace is printed.
        Picasso.get().load(previewUrl).into(previewImage, new Callback() {
            @Override
            public void onSuccess() {
                progressView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception ex) {
                ex.printStackTrace();
            }
        });

        // The download starts only after all views are bound, so the first progress status already
        // finds progressBar and percentageText.
        startDownload();
        // throttleFirst keeps only the first click in each 1000 ms window, so a double tap posts
        // one apply event, not two.
        RxView.clicks(applyView)
                .throttleFirst(1000L, TimeUnit.MILLISECONDS)
                .subscribe((o) -> onApplyClicked(o));

        ThemeSettings.setCurrVisibleScreen(getContext(), "lw_old_download_bsd");
    }

    private void startDownload() {
        String shortname = this.shortName;
        // An existing handler is reused, so a repeated call does not register a second listener
        // for the same package.
        if (downloadStateHandler == null)
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), shortname, this::onDownloadStatus);
        // With a full URL the service downloads that URL directly. Otherwise it gets the API base
        // URL with "res/" appended, together with the short name. Both branches write into the
        // "downloadedThemes/" folder under the app directory.
        if (StringUtils.isNotEmpty(downloadUrl)) {
            DownloadPackageService.doStartDownloadWithFullUrl(getContext(), shortName,
                    downloadUrl,
                    WallpaperDiskManager.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    null);
        } else {
            DownloadPackageService.doStartDownload(getContext(), shortName,
                    AppSettings.getApiUrl() + "res/",
                    WallpaperDiskManager.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(),
                    null);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Applies the sheet's enter and exit animations to the dialog window once that window
            // exists.
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    private void onDownloadStatus(Bundle data) {
        // The switch below needs a non-null status: switching on a null String throws
        // NullPointerException.
        String status = data.getString("package_status");
        boolean duplicate = data.getBoolean("package_duplicate", false);

        switch (status) {
            case "download_started":
                Log.d(TAG, "mDownloadStateHandler - STARTED");
                break;
            case "download_progress":
                // The value is shown as given, for example 42 sets the bar to 42 and the text to
                // "42%".
                int progress = data.getInt("package_progress");
                updateProgress(progress);
                break;
            case "download_success":
                break;
            // Ends the download. Progress is forced to 100, the completed UI is shown, and the
            // flag is set for onDismiss. The handler is unregistered and nulled, so no later
            // status is handled and onDestroyView skips a second unregister.
            case "zip_success":
                updateProgress(100);
                showDownloadComplete();
                zipSuccess = true;
                downloadStateHandler.unregister(getContext());
                downloadStateHandler = null;

                // When ads are not requested on start, the first ad request happens here, after
                // the download finishes.
                if (!AdConfigHelper.isNativeAdOnStart()) {
                    refreshNativeAd();
                }
                GlobalEventBus.getBus().post(new NewThemeDownloaded(shortName));
                break;
            // On error the handler is released but the UI is left as it was, and zipSuccess stays
            // false.
            case "download_error":
                downloadStateHandler.unregister(getContext());
                downloadStateHandler = null;
                break;
            case "no_download":
                downloadStateHandler.unregister(getContext());
                downloadStateHandler = null;
                break;
        }
    }

    private void onApplyClicked(Object o) {
        // Without a package name there is nothing to apply, so the click is ignored.
        if (shortName == null) {
            return;
        }

        // On API 28 and above, lets the activity window draw into short-edge display cutouts
        // before the apply event is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowAttributesHelper.setCutoutMode(getActivity().getWindow().getAttributes(), WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        }

        GlobalEventBus.getBus().post(OnApplyPackage.newBuilder()
                .packageName(shortName)
                .showPreviewScreen(true)
                .build());

        // Allowing state loss avoids an IllegalStateException when the click is handled after the
        // activity has saved its state.
        dismissAllowingStateLoss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void showDownloadComplete() {
        titleText.setText(R.string.download_complete);
        // The apply button stays hidden unless AdConfigHelper enables it, even after a successful
        // download.
        if (AdConfigHelper.isApplyButtonEnabled()) {
            applyView.setVisibility(View.VISIBLE);
        }
        // Logged under the "Caller_Animations_Gallery" event with the action and the theme short
        // name as parameters.
        sendFirebaseEvent("Caller_Animations_Gallery",
                "theme_download_completed",
                shortName);
    }

    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        // Example: a progress of 7 shows "7%".
        percentageText.setText(progress + "%");
    }

    public Observable<NativeAdResultAdmobUnified> getNativeAdObservable() {
        // Asks the shared native loader held by MainAdsLoader for an ad; the boolean argument is
        // passed as given.
        MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
        return mainAdsLoader.getNativeLoader().getNativeAd(true);
    }

    public boolean hasCachedAd() {
        MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
        // True when the shared loader's fresh pool is not empty.
        return !mainAdsLoader.getNativeLoader().isFreshEmpty();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Configuration decides when the ad is first requested: here on each start, or else from
        // the "zip_success" status.
        if (AdConfigHelper.isNativeAdOnStart()) {
            refreshNativeAd();
        }

    }

    private void refreshNativeAd() {
        // Returns early when download ads are disabled, when the fragment has no context, or when
        // the dialog is not currently showing.
        if (!AdConfigHelper.isDownloadNativeAdEnabled()) return;
        if (getContext() == null) {
            return;
        }
        if (getDialog() == null || !getDialog().isShowing()) {
            return;
        }

        // For an ad-free user with a cached fresh ad, the container is cleared and hidden and no
        // request is made.
        if (ThemeSettings.isAdFree(getContext()) && hasCachedAd()) {
            //remove reserved/previously added ad
            if (nativeAdContainer != null) {
                nativeAdContainer.removeAllViews();
                nativeAdContainer.setVisibility(View.GONE);
            }
            return;
        }

        // The subscription is kept in adDisposables so that onDestroyView can dispose it.
        adDisposables.add(getNativeAdObservable()
                .subscribe(nativeAdResult -> {
                    handleAdResult(nativeAdResult);
                }, (e) -> logAdError(e)));
    }

    private static void logAdError(Throwable e) {
        Log.e(TAG, "getNativeAdResult", e);
    }

    private void handleAdResult(NativeAdResultAdmobUnified nativeAdResult) {
        displayAdResult(nativeAdResult);
    }

    private void displayAdResult(NativeAdResult nativeAdResult) {

        Log.d(TAG, "displayAd");
        // Null and error results are skipped, and the container keeps whatever it showed before.
        if (nativeAdResult == null || nativeAdResult.isError()) {
            Log.d(TAG, "displayNative - error. Skipping.");
            return;
        }

        // Empty results, and results of any type other than the unified type, are also ignored.
        if (!nativeAdResult.isEmpty()) {

            if (nativeAdResult.isAdmobUnified()) {
                NativeAd nativeAd = ((NativeAdResultAdmobUnified) nativeAdResult).nativeAd;
                displayAdmobNative(nativeAd);
            }

        }

    }

    private void displayAdmobNative(NativeAd nativeAd) {
        Log.d(TAG, "displayAdmobNative");

        View view = new AdmobNativePresenter(getContext())
                .inflateAdView(nativeAd, R.layout.admob_native_home_plus_icon, true);


        // Removes any earlier ad view first, so the container holds exactly one ad.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(view);
        nativeAdContainer.setVisibility(View.VISIBLE);
        {
            MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
            AdmobNativeBufferedLoader adLoader = mainAdsLoader.getNativeLoader();
            // Each display increments the loader's fresh serve count, and the returned count is
            // captured for this ad's countdown.
            int freshServeCount = adLoader.incrementFreshServeCount();
            startAdCountdown(freshServeCount);
        }


    }

    private void startAdCountdown(int freshServeCount) {
        // Ticks every 100 ms, but only onFinish does any work.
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
                    // Example: with a maximum serve count of 3, only a countdown started by the
                    // third or a later display reaches this point. When that countdown ends, the
                    // loader's fresh ad is moved into its seen pool.
                    MainAdsLoader mainAdsLoader = MainAdsLoader.getInstance(getContext());
                    AdmobNativeBufferedLoader adLoader = mainAdsLoader.getNativeLoader();
                    adLoader.moveFreshToSeen();
                }


            }
        }.start();
    }

    private void sendFirebaseEvent(String event, String action, String wallpaperName) {
        // Exceptions from analytics are logged and reported rather than thrown, so a logging
        // problem cannot interrupt showDownloadComplete.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("action", action);
            bundle.putString("shortname", wallpaperName);
            getFirebaseAnalytics(getContext()).logEvent(event, bundle);
        } catch (Exception e) {
            Log.e(TAG, "sendFirebaseEvent", e);
            FirebaseHelper.logException(e);
        }
    }

    private FirebaseAnalytics getFirebaseAnalytics(Context context) {
        // The instance is fetched with the context passed in on the first call and reused after
        // that.
        if (analytics == null) {
            // Obtain the FirebaseAnalytics instance.
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    @Override
    public void onStop() {
        // Clears the general disposables on every stop. The ad subscription lives in adDisposables
        // and is kept until onDestroyView.
        disposables.clear();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        adDisposables.clear();
        // Unregisters only if no terminal status has already done so, so a download that is still
        // running stops reporting to this fragment.
        if (downloadStateHandler != null) {
            downloadStateHandler.unregister(getContext());
            downloadStateHandler = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Posted on every dismissal, whether from apply, close or cancel. zipSuccess tells
        // listeners whether the theme finished unzipping.
        GlobalEventBus.getBus().post(new DialogDissmisedEvent(zipSuccess, shortName));

    }

    @Override
    public void onResume() {
        super.onResume();
        // Records the current screen again each time the sheet returns to the foreground.
        ThemeSettings.setCurrVisibleScreen(getContext(), "lw_old_download_bsd");
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Commits with state loss allowed, so showing after onSaveInstanceState does not throw. If
        // an IllegalStateException is still raised, it falls back to the standard show.
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ABSDIALOGFRAG", "Exception", e);
            super.show(manager, tag);
        }
    }
}
