/*
 * Shows a bottom sheet that reminds the user to apply a live wallpaper, with a preview video and
 * apply and close actions. Apply does one of three things: it only dismisses (detail mode or no
 * short name), applies an installed package, or starts a download whose status Bundles drive a
 * progress bar until a zip success triggers the apply. Applying looks the wallpaper up, asks for
 * camera permission for camera wallpapers, dismisses the sheet, and 200 ms later posts an
 * OnApplyPackage event on the main thread. Close and back either post Main.ExitEvent or just
 * dismiss, depending on exitOnDismiss, and each dismissal posts DialogDissmisedEvent.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.data.AppManagerWallpapers;
import com.privolor.livewallpaper.data.WallpapersRepository;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.theme.utils.StringUtils;
import gd.PermissionUtils;
import live.wallpaper.widgets3d.R;
import app.settings.AppSettings;
import app.wallpapers.PackageUtils;

public class ForgotApplyWallpaperBSD extends BottomSheetDialogFragment {

    /**
     * Created on first use by getAnalytics.
     */
    private FirebaseAnalytics analytics;
    /**
     * Replaced in onCreateView when the arguments contain "next_screen".
     */
    private NextScreen nextScreen = NextScreen.WALLPAPER_APPLY;
    /**
     * Appended to "com.privolor.livewallpaper." to build the package name; empty or "none" means
     * there is no wallpaper to apply.
     */
    private String shortName;
    private TextView applyButton;
    private View closeButton;
    /**
     * When true, close and back post Main.ExitEvent instead of dismissing the sheet.
     */
    private boolean exitOnDismiss = true;
    /**
     * Reported in DialogDissmisedEvent on dismissal; stays false unless a download reached
     * "zip_success".
     */
    private boolean downloaded = false;
    private View closeIcon;
    /**
     * Built once on the first startDownload and reused; it is unregistered on the "no_download",
     * "download_error" and "zip_success" statuses.
     */
    private DownloadPackageService.DownloadStateHandler downloadStateHandler;
    private ProgressBar progressBar;
    private TextView downloadingText;
    private TextView percentageText;
    private View downloadParent;
    /**
     * Taken from the activity scope in onCreate; dismissSheet clears its popup-visible flag.
     */
    private MainViewModel viewModel;
    private String eventCase = "";
    /**
     * Starts empty and is filled from AppSettings.getMainFeature the first time getType runs.
     */
    private String eventType = "";

    /**
     * WALLPAPER_DETAIL labels the apply button "next" and makes it only dismiss the sheet.
     */
    public enum NextScreen {
        WALLPAPER_APPLY,
        WALLPAPER_DETAIL
    }

    public ForgotApplyWallpaperBSD() {
    }

    /**
     * Also called again from onDownloadComplete and from a granted camera permission result, so
     * each call must repeat the lookup and checks.
     */
    private void applyWallpaper() {

        Context ctx = requireContext();
        String packageName = "com.privolor.livewallpaper." + shortName;

        LiveWallpaper wallpaper = AppManagerWallpapers.getInstance(ctx).getAppByPackageName(packageName);
        // On a miss, the repository refreshes its list of installed apps and the lookup is tried
        // once more.
        if (wallpaper == null) {
            WallpapersRepository.get().setContext(ctx);
            WallpapersRepository.get().fetchInstalledApps("on apply package");
            wallpaper = AppManagerWallpapers.getInstance(ctx).getAppByPackageName(packageName);
        }

        if (wallpaper != null && wallpaper.isTypeCamera()) {
            // Returns before dismissing so the sheet is still attached when
            // onRequestPermissionsResult calls this method again.
            if (!PermissionUtils.hasCameraPermission(getContext())) {
                //Permission is not granted
                PermissionUtils.requestCameraPermission(this);
                return;
            }
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // The apply click is recorded even when the wallpaper lookup failed, because the null
        // check comes after it.
        AppSettings.markClickPopupExitApplyLw(ctx);
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        }
        // Also clears the view model's popup flag, which dismissAllowingStateLoss alone does not
        // do.
        dismissSheet();

        // The sheet is already gone here, so a missing wallpaper ends silently without a preview.
        if (wallpaper == null) {
            return;
        }

        // showPreview is static and captures only the package name, so the delayed post does not
        // reach into the dismissed fragment.
        handler.postDelayed(() -> showPreview(packageName), 200);
    }


    /**
     * The argument keys here must match the ones onCreateView reads back.
     */
    public static ForgotApplyWallpaperBSD newInstance(String shortName, NextScreen nextScreen,
            boolean exitOnDismiss, String eventCase) {
        Bundle args = new Bundle();
        args.putString("shortname", shortName);
        args.putSerializable("next_screen", nextScreen);
        args.putBoolean("exit_on_dismiss", exitOnDismiss);
        args.putString("event_param_case", eventCase);
        ForgotApplyWallpaperBSD fragment = new ForgotApplyWallpaperBSD();
        fragment.setArguments(args);
        return fragment;
    }

    private FirebaseAnalytics getAnalytics(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        return analytics;
    }

    private String getContentType() {
        return "wallpaper";
    }

    /**
     * Caches the value, so the settings lookup runs only until it returns a non-empty string.
     */
    private String getType() {
        if (StringUtils.isEmpty(eventType)) {
            eventType = AppSettings.getMainFeature(getContext());
        }
        return eventType;
    }

    /**
     * Returns "" when the config or its paired wallpaper is missing, and that value goes to the
     * player unchanged.
     */
    private String getPreviewVideo() {
        String tmp = "";

        ConfigResponse mAppConfig = ConfigResponse.load(getContext());
        if (mAppConfig != null && mAppConfig.pairedLW != null) {
            tmp = mAppConfig.pairedLW.preview_video;
        }

        return tmp;
    }

    private void hideApplyButtons() {
        applyButton.setVisibility(View.INVISIBLE);
        closeButton.setVisibility(View.INVISIBLE);
    }

    private void hideDownloadParent() {
        downloadParent.setVisibility(View.GONE);
    }

    private boolean isShortNameEmpty() {
        return StringUtils.isEmpty(shortName) || "none".equals(shortName);
    }

    private static void showPreview(String packageName) {
        GlobalEventBus.getInstance().post(OnApplyPackage.newBuilder()
                .packageName(packageName)
                .showPreviewScreen(true)
                .build());
    }

    /**
     * Checks run in order: detail mode, then a missing short name, then whether the package is
     * installed. For example, shortName "none" in apply mode only dismisses the sheet, without a
     * download.
     */
    private void onApplyClick(View v) {
        sendFirebaseEvent("Popup_Exit", "click_apply");

        if (NextScreen.WALLPAPER_DETAIL.equals(nextScreen)) {
            dismissSheet();
            return;
        }

        if (isShortNameEmpty()) {
            dismissSheet();
            return;
        }

        if (PackageUtils.isPackageInstalled(getContext(), shortName)) {
            applyWallpaper();
        } else {
            startDownload();
        }
    }

    /**
     * When exitOnDismiss is true but the fragment is not shown as a dialog, neither branch runs
     * and the click has no effect.
     */
    private void onCloseClick(View v) {
        // When exitOnDismiss is false, the close buttons only dismiss the sheet.
        if (getShowsDialog() && exitOnDismiss) {
            GlobalEventBus.getInstance().post(new Main.ExitEvent());
        } else if (!exitOnDismiss) {
            dismissSheet();
        }
    }

    /**
     * Runs from the show listener, when the sheet container exists. The peek height is 85% of the
     * system display height, e.g. 2000 px gives (int)(2000 * 0.85) = 1700 px, and the sheet opens
     * fully expanded.
     */
    private static void setupBottomSheet(final DialogInterface dialogInterface) {
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
        final FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        final BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        final Resources resources = Resources.getSystem();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final int screenHeight = metrics.heightPixels;
        final float percentage = 0.85f;
        final int dialogHeight = (int) (screenHeight * percentage);
        sheetBehavior.setHideable(true);
        sheetBehavior.setDraggable(true);
        sheetBehavior.setPeekHeight(dialogHeight);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Status Bundles come from the download service through downloadStateHandler. Errors and "no
     * download" only stop listening and leave the progress views as they are, and unknown statuses
     * are ignored.
     */
    private void onDownloadStatus(Bundle state) {
        String status = state.getString("package_status");
        boolean isDuplicate = state.getBoolean("package_duplicate", false);
        int progress;
        switch (status) {
            case "no_download":
                downloadStateHandler.unregister(getContext());
                break;
            case "download_error":
                downloadStateHandler.unregister(getContext());
                break;
            case "download_started":
                Log.d("ForgotApplyWallpaperBSD", "mDownloadStateHandler - STARTED");
                break;
            case "download_progress":
                // The raw percentage goes straight to the bar and label, e.g. 42 gives the text
                // "42%".
                progress = state.getInt("package_progress");
                updateProgress(progress);
                break;
            case "zip_success":
                updateProgress(100);
                // This flag is reported in the dismiss event, so it is set only when the zip
                // succeeds, and before onDownloadComplete, whose apply dismisses the sheet.
                downloaded = true;
                onDownloadComplete();
                downloadStateHandler.unregister(getContext());
                break;
        }
    }


    /**
     * Dismisses only when shown as a dialog, but clears the popup flag in every case.
     */
    private void dismissSheet() {
        viewModel.setPopupVisible(false);
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Failures are logged and sent to crash reporting instead of being thrown, so analytics can't
     * break a click or the sheet's setup.
     */
    private void sendFirebaseEvent(String eventName, String action) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("type", getType());
            bundle.putString("action", action);
            bundle.putString("case", eventCase);
            getAnalytics(getContext()).logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.e("ForgotApplyWallpaperBSD", "sendFirebaseEvent", e);
            FirebaseHelper.recordException(e);
        }
    }

    /**
     * The buttons are restored and the download views hidden before the guard, so a sheet that can
     * no longer apply is left showing apply and close.
     */
    private void onDownloadComplete() {
        downloadingText.setText(R.string.download_complete);
        showApplyButtons();
        hideDownloadParent();
        sendFirebaseEvent("Popup_Exit", "show_preview");

        Activity act = getActivity();
        // Applying needs a live activity and a visible fragment that is not being removed, since
        // applyWallpaper uses requireContext and may request a permission.
        if ((act == null || act.isDestroyed() || !isVisible() || isRemoving())) {
            return;
        }

        applyWallpaper();
    }

    private void updateProgress(int progress) {
        String progressText = progress + "%";
        progressBar.setProgress(progress);
        percentageText.setText(progressText);
    }

    /**
     * Must run after the arguments are read, because nextScreen chooses the button and message
     * texts.
     */
    private void bindViews(View v) {

        boolean isDetailScreen = NextScreen.WALLPAPER_DETAIL.equals(nextScreen);

        applyButton = v.findViewById(R.id.wallpaper_forgot_btn_apply);
        applyButton.setText(isDetailScreen ? R.string.next : R.string.remind_lw_btn_apply);
        applyButton.setOnClickListener(applyClickListener);

        closeButton = v.findViewById(R.id.wallpaper_forgot_btn_close);
        closeButton.setOnClickListener(closeClickListener);

        closeIcon = v.findViewById(R.id.close);
        // The close button and the close icon share one listener, so both follow the same
        // exitOnDismiss rules.
        closeIcon.setOnClickListener(closeClickListener);

        downloadParent = v.findViewById(R.id.wallpaper_forgot_download_parent);
        progressBar =  v.findViewById(R.id.progress_bar);
        downloadingText =  v.findViewById(R.id.downloadingTheme);
        percentageText =  v.findViewById(R.id.percentage);
        TextView message = v.findViewById(R.id.wallpaper_forgot_text);

        message.setText("       " + getString(isDetailScreen ?
                R.string.remind_lw_message_detail :
                R.string.remind_lw_message_apply));
    }

    private void showApplyButtons() {
        applyButton.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    private void showDownloadParent() {
        downloadParent.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the apply buttons for the progress views. Progress arrives later through
     * onDownloadStatus, and the files are saved under the "downloadedThemes/" apps directory.
     */
    private void startDownload() {
        hideApplyButtons();
        showDownloadParent();
        final String package_name = "com.privolor.livewallpaper." + shortName;

        if (downloadStateHandler == null) {
            downloadStateHandler = new DownloadPackageService.DownloadStateHandler(getContext(), package_name, this::onDownloadStatus);
        }



        final ConfigResponse conf = ConfigResponse.load(getContext());
        // With a paired wallpaper in the config, the full URL is its resource appended to the live
        // wallpaper folder; otherwise the service gets the API base plus "res/" and the package
        // name.
        if(conf != null && conf.pairedLW != null){
            String wallFolder = com.privolor.keyboard.theme.supercolor.settings.AppSettings.getLivewallpaperUrl(getContext());
            String targetWallUrl = wallFolder + conf.pairedLW.resource;
            DownloadPackageService.doStartDownloadWithFullUrl(getContext(), package_name, targetWallUrl, WallpaperDiskManager.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(), null);
        } else {
            DownloadPackageService.doStartDownload(getContext(), package_name, com.privolor.keyboard.theme.supercolor.settings.AppSettings.getApiUrl() + "res/", WallpaperDiskManager.getAppsDir(getContext(), "downloadedThemes/").getAbsolutePath(), null);
        }
    }




    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back follows the same rule as the close buttons: with exitOnDismiss it posts the exit
        // event and leaves the sheet open, otherwise it cancels the sheet normally.
        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme) {
            @Override
            public void onBackPressed() {
                if (exitOnDismiss) {
                    GlobalEventBus.getInstance().post(new Main.ExitEvent());
                } else {
                    super.onBackPressed();
                }
            }
        };

        // Sizing is applied on show because the design_bottom_sheet view is only reachable once
        // the dialog has laid out its content.
        dialog.setOnShowListener(ForgotApplyWallpaperBSD::setupBottomSheet);
        return dialog;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set here, after the dialog exists, so the window picks up the custom open and close
        // animations.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.BottomSheetDialogTheme);

        // Scoped to the activity, so the popup-visible flag is shared with the activity's other
        // users of MainViewModel.
        viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bsd_wallpaper_forgot_apply, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // A transparent window background lets the layout's own shape show through.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(1);
        }

        // Without arguments the field defaults stay: apply mode, exit on dismiss, null short name
        // and an empty event case.
        final Bundle args = getArguments();
        if (args != null) {
            shortName = args.getString("shortname");
            if (args.containsKey("next_screen")) {
                nextScreen = (NextScreen) args.getSerializable("next_screen");
            }
            exitOnDismiss = args.getBoolean("exit_on_dismiss", true);
            eventCase = args.getString("event_param_case", "");
        }

        // The player is a child fragment, so it is removed together with this sheet; replace keeps
        // a single player in the video container.
        ExoPlayerFragment fragment = ExoPlayerFragment.newInstance(getPreviewVideo(), getContentType());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.wallpaper_forgot_video, fragment, "ExoPlayerFragment")
                .commit();

        bindViews(v);
        return v;
    }

    /**
     * Reports whether a download finished, along with the short name, to any listener on the
     * global bus.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        GlobalEventBus.getInstance().post(new DialogDissmisedEvent(downloaded, shortName));
    }

    /**
     * Applies only when the result has at least one entry and every entry is granted; an empty
     * result from a cancelled request is ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // result of the camera permission request for camera wallpapers
        if (requestCode == PermissionUtils.CAMERA_REQUEST_CODE && grantResults.length > 0) {
            boolean permissionsGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    permissionsGranted = false;
                    break;
                }
            }

            if (permissionsGranted) {
                applyWallpaper();
            } else {
                Toast.makeText(getContext(), "Camera permission is required for this wallpaper", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sets the starting state (buttons shown, progress hidden) and logs the "show" analytics
     * action once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showApplyButtons();
        hideDownloadParent();
        sendFirebaseEvent("Popup_Exit", "show");
    }

    /**
     * Built when the fragment is constructed, so they exist before bindViews attaches them.
     */
    final private View.OnClickListener closeClickListener = this::onCloseClick;
    final private View.OnClickListener applyClickListener = this::onApplyClick;
}
