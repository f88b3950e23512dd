/*
 * Shows a bottom sheet that reminds the user either to apply the keyboard or to download it, with
 * a preview video above the message. The factory methods put the caller's choices into an argument
 * Bundle, and onCreate copies them into fields before the dialog and views are built. onCreateView
 * picks a layout by the fullscreen flag, and onViewCreated embeds the video fragment, wires the
 * buttons and logs a "show" event. The apply button clears the pending-apply flag in the
 * activity-scoped MainViewModel or opens the store URL, depending on nextScreen. The close
 * controls and the back key either post an app-exit event or dismiss the sheet, depending on
 * exitOnDismiss.
 */
package com.privolor.keyboard.theme.supercolor.customization;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.privolor.keyboard.data.ConfigResponse;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainViewModel;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;

import com.privolor.keyboard.theme.GlobalEventBus;
import config.CategoryHelper;
import app.settings.AppSettings;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.util.Utility;
import utils.StoreLinks;
import com.privolor.keyboard.theme.utils.StringUtils;

import live.wallpaper.widgets3d.R;

/** Bottom sheet reminding the user to apply or download the keyboard. */
public class ForgotApplyKeyboardBSD extends BottomSheetDialogFragment {

  /**
   * Both analytics events use this name, and the action parameter tells them apart as "show" or
   * "click_apply".
   */
  private static final String EVENT_NAME = "Popup_Exit";

  /**
   * Sets the apply button label, the message text, and the branch onApplyClick takes.
   */
  public enum NextScreen {
    KEYBOARD_DETAIL,
    KEYBOARD_DOWNLOAD
  }

  /**
   * Obtained from the host activity, so this sheet and the activity's other users share the same
   * apply-pending state.
   */
  private MainViewModel viewModel;

  private static final String ARG_NEXT_SCREEN = "next_screen";
  private static final String ARG_EVENT_CASE = "event_param_case";
  private static final String ARG_EXIT_ON_DISMISS = "exit_on_dismiss";
  private static final String ARG_SHOW_AD_LABEL = "show_ad_label";

  /**
   * These defaults apply when an argument is missing, so by default the close controls and the
   * back key exit the app.
   */
  private NextScreen nextScreen = NextScreen.KEYBOARD_DETAIL;
  private boolean exitOnDismiss = true;
  private boolean showAdLabel;
  private String eventCase = "";
  private String shortName;
  /**
   * Cached analytics "type" value, filled lazily from AppSettings; the local previewUrl in
   * onViewCreated is a separate variable and never writes here.
   */
  private String previewUrl = "";
  private TextView applyButton;
  private View closeButton;
  private View closeIcon;
  private FirebaseAnalytics analytics;

  private FirebaseAnalytics getAnalytics(Context context) {
    if (analytics == null) {
      analytics = FirebaseAnalytics.getInstance(context);
    }
    return analytics;
  }

  private String getPreviewImageTag() {
    return "preview_img";
  }

  /**
   * A blank check rather than a null check means an empty cached value is reloaded on each call
   * until AppSettings returns something non-blank.
   */
  private String getDefaultPreviewUrl() {
    if (StringUtils.isBlank(previewUrl)) {
      previewUrl = AppSettings.getMainFeature(getContext());
    }
    return previewUrl;
  }

  /**
   * Last choice for the video when neither the arguments nor the config supply one.
   */
  private String getFallbackPreviewUrl() {
    String shortName = CategoryHelper.getDefaultShortName();
    return Utility.getVideoPath(getContext(), shortName);
  }

  private final View.OnClickListener applyClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onApplyClick(view);
        }
      };

  private final View.OnClickListener closeClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          onCloseClick(view);
        }
      };

  private void onApplyClick(View view) {
    sendFirebaseEvent(EVENT_NAME, "click_apply");
    if (NextScreen.KEYBOARD_DETAIL.equals(nextScreen)) {
      // The KEYBOARD_DETAIL case only clears the pending flag and closes; it opens no other screen
      // here.
      viewModel.setApplyPending(false);

      // getShowsDialog is false when the fragment is embedded as a plain view, and the sheet then
      // stays in place.
      if (getShowsDialog()) {
        dismiss();
      }
    } else { // KEYBOARD_DOWNLOAD
      // go to Play Store
      // remember that the download was clicked
      AppSettings.markClickGetKeyboard(getContext());
      // The referrer value is percent-encoded, so its inner separators stay inside the single
      // referrer query parameter; it ends with the shortName key so the name can be appended
      // directly.
      String url =
          StoreLinks.storeUrl
              + "&referrer=utm_source%3D"
              + CategoryHelper.getUtmSource()
              + "%26utm_medium%3Dkbt_dialog_exit%26utm_term%3Ddownload%252Bwave%252Bkeyboard"
              + "%26shortName%3D";
      // A null or empty shortName falls back to the default short name, so the referrer always
      // ends with some name.
      if (shortName != null && !shortName.isEmpty()) {
        url += shortName;
      } else {
        url += CategoryHelper.getDefaultShortName();
      }
      Main.openUrl(getContext(), url);
      if (getShowsDialog()) {
        dismiss();
      }
    }
  }

  /**
   * The close button and the close icon share this handler, and it does nothing unless the
   * fragment is shown as a dialog.
   */
  private void onCloseClick(View view) {
    if (getShowsDialog()) {
      if (exitOnDismiss) {
        // exit app
        GlobalEventBus.getInstance().post(new Main.ExitAppEvent());
      } else {
        // close the sheet
        dismiss();
      }
    }
  }

  /**
   * Read from the arguments in onCreate, then used both to choose the layout and to size the sheet
   * when it is shown.
   */
  private boolean showFullscreen;

  /**
   * Called from the show listener, because the design_bottom_sheet view and its behavior exist
   * only once the dialog is showing.
   */
  private void onSheetShown(DialogInterface dialog) {
    // find the Bottom Sheet view
    FrameLayout bottomSheet =
        (FrameLayout) ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
    // find the behavior and set desired behaviors
    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
    // The default peek is 85% of the display height, for example 1700 px on a 2000 px tall
    // display.
    int peekHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.85f);
    // In fullscreen mode the peek height, the max height and the layout height all become the full
    // display height, so the sheet covers the screen.
    if (showFullscreen) {
      peekHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
      behavior.setMaxHeight(peekHeight);
      ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
      if (layoutParams != null) {
        layoutParams.height = peekHeight;
      }
      bottomSheet.setLayoutParams(layoutParams);
    }

    behavior.setHideable(true);
    behavior.setDraggable(true);
    behavior.setPeekHeight(peekHeight);
    // Hideable and draggable let the user swipe the sheet away; it opens expanded, and the peek
    // height is where it rests once collapsed.
    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
  }

  /**
   * Arguments go into a Bundle so they survive recreation; any key this factory leaves out gets
   * its default in onCreate.
   */
  public static ForgotApplyKeyboardBSD newInstance(
      NextScreen nextScreen, String eventCase, boolean exitOnDismiss) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
    args.putString(ARG_EVENT_CASE, eventCase);
    args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
    ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
    fragment.setArguments(args);
    return fragment;
  }

  public static ForgotApplyKeyboardBSD newInstanceWithAdLabel(
      NextScreen nextScreen, String eventCase, boolean exitOnDismiss,
      boolean showAdLabel, String shortName) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
    args.putString(ARG_EVENT_CASE, eventCase);
    args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
    args.putBoolean(ARG_SHOW_AD_LABEL, showAdLabel);
    args.putString(ARG_SHORTNAME, shortName);
    ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
    fragment.setArguments(args);
    return fragment;
  }

  private static final String ARG_SHORTNAME = "arg_shortname";
  private static final String ARG_PREVIEW_VIDEO_URL = "arg_preview_video_url";
  private static final String ARG_SHOW_FULLSCREEN = "arg_show_fullscreen";

  private String previewVideoUrl;

  public static ForgotApplyKeyboardBSD newInstanceWithPreview(
      NextScreen nextScreen,
      String eventCase,
      boolean exitOnDismiss,
      boolean showAdLabel,
      String shortName,
      String previewVideoUrl,
      boolean showFullScreen) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_NEXT_SCREEN, nextScreen);
    args.putString(ARG_EVENT_CASE, eventCase);
    args.putBoolean(ARG_EXIT_ON_DISMISS, exitOnDismiss);
    args.putBoolean(ARG_SHOW_AD_LABEL, showAdLabel);
    args.putString(ARG_SHORTNAME, shortName);
    args.putString(ARG_PREVIEW_VIDEO_URL, previewVideoUrl);
    args.putBoolean(ARG_SHOW_FULLSCREEN, showFullScreen);
    ForgotApplyKeyboardBSD fragment = new ForgotApplyKeyboardBSD();
    fragment.setArguments(args);
    return fragment;
  }
  
  /**
   * The exception is caught here, so analytics failures are logged and recorded but never stop the
   * show or click flow.
   */
  private void sendFirebaseEvent(String event, String action) {
    try {
      Bundle params = new Bundle();
      params.putString("type", getDefaultPreviewUrl());
      params.putString("action", action);
      params.putString("case", eventCase);
      getAnalytics(getContext()).logEvent(event, params);
    } catch (Exception ex) {
      Log.e("ForgotApplyKeyboardBSD", "sendFirebaseEvent", ex);
      FirebaseHelper.recordException(ex);
    }
  }

  private void setupViews(View view) {
    // Relies on nextScreen having been read in onCreate; the button label and the message text are
    // chosen from it together.
    final boolean isKeyboardInfo = NextScreen.KEYBOARD_DETAIL.equals(nextScreen);
    applyButton = view.findViewById(R.id.keyboard_forgot_btn_apply);
    applyButton.setText(isKeyboardInfo ? R.string.next : R.string.remind_kb_btn_download);
    applyButton.setOnClickListener(applyClickListener);
    closeButton = view.findViewById(R.id.keyboard_forgot_btn_close);
    closeButton.setOnClickListener(closeClickListener);
    closeIcon = view.findViewById(R.id.close);
    closeIcon.setOnClickListener(closeClickListener);

    View adLabel = view.findViewById(R.id.ad_label);

    TextView messageTextView = view.findViewById(R.id.keyboard_forgot_text);
    messageTextView.setText(
        "       "
            + getString(
                isKeyboardInfo
                    ? R.string.remind_kb_message_detail
                    : R.string.remind_kb_message_download));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The subclass intercepts the back key so that it follows the same exit-or-dismiss rule as
    // onCloseClick.
    Dialog dialog =
        new BottomSheetDialog(getContext(), R.style.BottomSheetDialogTheme) {
          @Override
          public void onBackPressed() {
            if (exitOnDismiss) {
              GlobalEventBus.getInstance().post(new Main.ExitAppEvent());
            } else {
              super.onBackPressed();
            }
          }
        };
    // Sizing must wait for the show callback, because the sheet view is not available before then.
    dialog.setOnShowListener(
        new DialogInterface.OnShowListener() {
          @Override
          public void onShow(final DialogInterface dialog) {
            onSheetShown(dialog);
          }
        });
    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Both null checks are needed, since no dialog exists when the fragment is not shown as one.
    if (getDialog() != null && getDialog().getWindow() != null) {
      getDialog().getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be called before the dialog is created in onCreateDialog, so it sits in onCreate.
    setStyle(STYLE_NORMAL, R.style.BottomSheetDialogTheme);
    viewModel = ViewModelProviders.of(getActivity()).get(MainViewModel.class);
    Bundle bundle = getArguments();
    if (bundle != null) {
      if (bundle.containsKey(ARG_NEXT_SCREEN)) {
        // The containsKey check keeps the KEYBOARD_DETAIL default when the argument is absent.
        nextScreen = (NextScreen) bundle.getSerializable(ARG_NEXT_SCREEN);
      }
      eventCase = bundle.getString(ARG_EVENT_CASE, "");
      exitOnDismiss = bundle.getBoolean(ARG_EXIT_ON_DISMISS, true);
      showAdLabel = bundle.getBoolean(ARG_SHOW_AD_LABEL, false);
      shortName = bundle.getString(ARG_SHORTNAME, null); // may be null
      previewVideoUrl = bundle.getString(ARG_PREVIEW_VIDEO_URL, null); // may be null
      showFullscreen = bundle.getBoolean(ARG_SHOW_FULLSCREEN, false);
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(
        showFullscreen
            ? R.layout.bsd_more_themes_apply_keyboard
            : R.layout.bsd_keyboard_forgot_apply,
        container);
    // requestFeature only works before the window gets its content, and that happens after
    // onCreateView; the transparent background lets the layout's own shape show.
    if (getShowsDialog()) {
      getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    ConfigResponse config = ConfigResponse.load(getContext());
    // Priority is the explicit argument, then the config's preview video when the config exists
    // and has a paired keyboard, then the default fallback path.
    String previewUrl = StringUtils.isNotBlank(previewVideoUrl)
        ? previewVideoUrl
        : (config != null && config.hasPairedKeyboard()
        ? config.getPreviewVideo()
        : getFallbackPreviewUrl());
    ExoPlayerFragment videoFragment =
        ExoPlayerFragment.newInstance(previewUrl, getPreviewImageTag());
    // replace with a fixed tag means a later run of onViewCreated swaps out the video fragment
    // instead of stacking a second one.
    getChildFragmentManager()
        .beginTransaction()
        .replace(R.id.keyboard_forgot_video, videoFragment, "ExoPlayerFragment")
        .commit();

    setupViews(view);

    sendFirebaseEvent(EVENT_NAME, "show");
  }
}
