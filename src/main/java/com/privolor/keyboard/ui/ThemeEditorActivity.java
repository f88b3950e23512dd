/*
 * Runs a three-step wizard for building a custom keyboard theme over a live keyboard preview. Step
 * one picks a video background, step two shows a buttons chooser and step three a font chooser,
 * and then a confirmation dialog starts the save. onClick moves forward and back by swapping the
 * view inside wizardHolder, while goToStep keeps currentStep, the step indicators and the browse
 * listeners in line with it. Saving waits for a preview bitmap from KeyboardPreviewHandler and
 * stores it through CustomThemeWrapper on an io thread; on success, bus events make handleEvent
 * close this screen and open the theme's Main screen. Bus subscriptions are live only between
 * onResume and onPause.
 */
package com.privolor.keyboard.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.ApkStatusListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.InputAttributes;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.RichInputMethodManager;
import com.privolor.keyboard.inputmethod.latin.SubtypeSwitcher;
import com.privolor.keyboard.inputmethod.latin.settings.Settings;
import com.privolor.keyboard.inputmethod.latin.utils.LocaleUtils;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.themeeditor.ButtonsChooserView;
import com.privolor.keyboard.themeeditor.CustomThemeWrapper;
import com.privolor.keyboard.themeeditor.FontChooserView;
import com.privolor.keyboard.themeeditor.KeyboardPreviewHandler;
import com.privolor.keyboard.woke.WokeResources;
import com.privolor.livewallpaper.util.AppState;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import live.wallpaper.widgets3d.R;

public class ThemeEditorActivity extends Activity implements View.OnClickListener {

    /**
     * Twelve color strings, filled once by the static block when the class loads.
     */
    public static final ArrayList presetColors = new ArrayList();
    private static final String logTag = "ThemeEditorActivity";

    static {
        presetColors.add("#80FFFFFF");
        presetColors.add("#80000000");
        presetColors.add("#80F44336");
        presetColors.add("#809C27B0");
        presetColors.add("#803F51B5");
        presetColors.add("#8003A9F4");
        presetColors.add("#80009688");
        presetColors.add("#808BC34A");
        presetColors.add("#80FFEB3B");
        presetColors.add("#80FF9800");
        presetColors.add("#80795548");
        presetColors.add("#80607D8B");
    }

    FontChooserView fontChooser;
    ButtonsChooserView buttonsChooser;
    private KeyboardPreviewHandler previewHandler;
    /**
     * Request code passed to the video picker and matched again in onActivityResult.
     */
    private int videoPickRequest;
    /**
     * Reinit event set in onActivityResult, which runs before onResume registers on the bus;
     * onResume applies it and then clears it.
     */
    private CustomThemeReinitEvent pendingReinitEvent;
    /**
     * Covers the editor while a save runs; showSavingOverlay makes it swallow taps.
     */
    RelativeLayout savingOverlay;

    /**
     * Set once a video has been picked, and passed to CustomThemeWrapper.saveCustomTheme.
     */
    public boolean mediaPicked;

    /**
     * Wizard step from 1 to 3, written only by goToStep and read by onClick to decide what Next
     * and Back do.
     */
    int currentStep;
    RelativeLayout wizardHolder;
    FrameLayout keyboardPreviewHolder;
    View keyboardHeightSimulator;
    /**
     * Keyboard height plus suggestion strip height, as computed in updateKeyboardHeight.
     */
    int keyboardAreaHeight;
    View stepOneIndicator;
    View stepTwoIndicator;
    View stepThreeIndicator;
    ProgressBar loadingBar;

    LinearLayout chooserView;
    RelativeLayout browseButton;
    RelativeLayout browseVideoButton;

    TextView backButton;
    TextView nextButton;

    /**
     * Opens Main for the package name of the current custom theme, clearing any activities above
     * it; the "rid" extra is a new random number on each launch.
     */
    private void launchThemeMain() {
        String themeName = CustomThemeWrapper.getInstance().getTheme(this).packageName;
        Intent intent = new Intent(this, Main.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("theme_name", themeName);
        intent.putExtra("intent_type", "local");
        intent.putExtra("rid", String.valueOf(new Random().nextInt()));
        startActivity(intent);
    }

    /**
     * The display's usable height leaves out system decorations, while the real height includes
     * them, so the difference is the navigation bar; for example, real 2340 minus usable 2214
     * gives 126, and equal heights give 0.
     */
    private int getNavigationBarHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        if (realHeight > usableHeight)
            return realHeight - usableHeight;
        else
            return 0;
    }

    private void showSavingOverlay() {
        savingOverlay.setVisibility(View.VISIBLE);
        savingOverlay.bringToFront();
        // A click listener that does nothing still consumes taps, so controls under the overlay
        // can't be pressed during a save.
        savingOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //do nothing
            }
        });
    }

    /**
     * Does work only when no current Settings exist yet, and loads them with the subtype locale so
     * that loadKeyboard in onCreate has settings to read.
     */
    private void initKeyboardSettings() {
        if (Settings.getInstance().getCurrent() == null) {
            // Initialize Keyboard related stuffs..
            RichInputMethodManager.init(getApplicationContext());
            KeyboardSwitcher.init(LatinIME.instance);
            Locale locale;
            // If reading the subtype locale throws NullPointerException, the locale is built
            // instead from the current subtype's locale string.
            try {
                locale = SubtypeSwitcher.getInstance().getCurrentSubtypeLocale();
            } catch (NullPointerException e) {
                locale = LocaleUtils.constructLocaleFromString(
                        SubtypeSwitcher.getInstance().getCurrentSubtype().getLocale());
            }
            InputAttributes inputAttributes = new InputAttributes(null, false);
            Settings.init(getApplicationContext()); // Settings use Application context
            Settings.getInstance().loadSettings(locale, inputAttributes);
        }
    }

    /**
     * Success callback of saveCustomTheme; the string it receives is forwarded inside
     * NewThemeSaved.
     */
    private static void postThemeSaved(String s) {
        GlobalEventBus.getInstance().post(new ApkStatusListener.NewThemeSaved(s));
        // A finished save makes handleEvent finish this activity and open the theme main screen.
        GlobalEventBus.getInstance().post(new EditorEvents(EditorEvents.ACTION_GOTO_THEME_MAIN));
    }

    private static void logSaveError(Throwable throwable) {
        Log.e(logTag, "saveCustomTheme", throwable);
    }

    /**
     * Runs when the preview handler delivers its snapshot, so the confirmation dialog stays open
     * until the bitmap exists.
     */
    private void dismissAndSave(DialogInterface dialog, Bitmap bitmap) {
        dialog.dismiss();
        saveCustomTheme(bitmap);
    }

    /**
     * Shows the overlay, and posts the loading event so handleEvent shows loadingBar. The save
     * itself starts only once the preview handler calls back with a bitmap, and the Step 5
     * analytics event marks the confirmation.
     */
    private void onSaveConfirmed(DialogInterface dialog, int i) {
        showSavingOverlay();
        GlobalEventBus.getInstance().post(new EditorEvents(EditorEvents.ACTION_SHOW_LOADING_DIALOG));
        Bundle bundle = new Bundle();
        bundle.putInt("Step", 5);
        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
        previewHandler.setImageCallback(bitmap -> dismissAndSave(dialog, bitmap));
    }

    private static void onSaveCancelled(DialogInterface dialog, int i) {
        dialog.dismiss();
    }

    private void saveCustomTheme(Bitmap snapshot) {
        // The save runs off the main thread, and results come back on the main thread so the bus
        // posts in postThemeSaved happen there; errors are logged and the overlay and loading
        // bar are hidden again after a failure.
        CustomThemeWrapper.getInstance().saveCustomTheme(mediaPicked, snapshot)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ThemeEditorActivity::postThemeSaved, throwable -> {
                    logSaveError(throwable);
                    savingOverlay.setVisibility(View.GONE);
                    loadingBar.setVisibility(View.GONE);
                });
    }

    /**
     * Sends the Step 4 analytics event, then asks for confirmation; only "Yes" goes on toward
     * saving.
     */
    private void showSaveConfirmation() {
        Bundle bundle = new Bundle();
        bundle.putInt("Step", 4);
        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
        new AlertDialog.Builder(this)
                .setMessage("Are you sure?")
                .setPositiveButton("Yes", (dialog, i) -> onSaveConfirmed(dialog, i))
                .setNegativeButton("No", (dialog, i) -> onSaveCancelled(dialog, i))
                .show();
    }

    /**
     * Every exit runs through here, whether Back on step one or ACTION_GOTO_THEME_MAIN, and each
     * one stops WokeResources loading.
     */
    @Override
    public void finish() {
        super.finish();
        WokeResources.stopLoading();
    }

    /**
     * Receives EditorEvents from GlobalEventBus only while registered; action codes it doesn't
     * know are ignored.
     */
    @Subscribe
    public void handleEvent(EditorEvents event) {
        switch (event.action) {
            case EditorEvents.ACTION_SHOW_LOADING_DIALOG:
                //Show loading dialog
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case EditorEvents.ACTION_HIDE_LOADING_DIALOG:
                //Hide loading dialog
                loadingBar.setVisibility(View.GONE);
                break;
            // Finishes this screen first and then starts Main, which receives the theme name of
            // the theme just saved.
            case EditorEvents.ACTION_GOTO_THEME_MAIN:
                finish();
                launchThemeMain();
        }
    }

    /**
     * Sizes the bottom-aligned placeholder to match the real keyboard area; for example, a
     * keyboard of 700 px plus a 120 px strip reserves 820 px.
     */
    protected void updateKeyboardHeight() {
        int height = ResourceUtils.getKeyboardHeight(ThemeEditorActivity.this);
        height += getResources().getDimensionPixelSize(R.dimen.suggestions_strip_height);
        keyboardAreaHeight = height;
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        keyboardHeightSimulator.setLayoutParams(params);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Acts only when the request code matches, the result is OK and a data URI is present; a
        // cancelled or empty pick leaves the wizard unchanged.
        if ((requestCode == videoPickRequest) && (RESULT_OK == resultCode) && (intent != null)
                && (intent.getData() != null)) {
            final Uri chosenImageUri = intent.getData();
            Log.d(logTag, chosenImageUri.toString());
            intent.getExtras();
            CustomThemeWrapper.getInstance().setAnimation(this, chosenImageUri);
            ((TextView) findViewById(R.id.next)).performClick();
            // Next starts out invisible and without a listener, and both change only here, so the
            // wizard can't get past step one until a video has been picked.
            nextButton.setOnClickListener(this);
            mediaPicked = true;
            nextButton.setVisibility(View.VISIBLE);
            Bundle bundle = new Bundle();
            bundle.putString("media", "video");
            bundle = new Bundle();
            bundle.putString("Click", "PickedMedia");
            AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
            // A whole-theme reset is stored rather than applied, because the activity is not yet
            // resumed; onResume runs it after the preview resumes.
            pendingReinitEvent = new CustomThemeReinitEvent(CustomThemeReinitEvent.Type.wholeThemeReset);
        }
    }

    @Override
    public void onClick(View view) {
        // Next and Back branch on currentStep, and the browse buttons respond only while step one
        // has set their listeners.
        switch (view.getId()) {
            case R.id.next:
                switch (currentStep) {
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putString("Click", "Next1");
                        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
                        // Each chooser is built on first use and then reused, so choices made in
                        // it survive going back and forth.
                        if (buttonsChooser == null) {
                            buttonsChooser = new ButtonsChooserView(this);
                        }
                        // removeAllViews also takes chooserView out of the holder, which is why
                        // Back from step two adds it again.
                        wizardHolder.removeAllViews();
                        wizardHolder.addView(buttonsChooser);
                        backButton.setOnClickListener(this);
                        goToStep(2);
                        break;
                    case 2:
                        bundle = new Bundle();
                        bundle.putString("Click", "Next2");
                        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
                        if (fontChooser == null) {
                            fontChooser = new FontChooserView(this);
                        }
                        wizardHolder.removeAllViews();
                        wizardHolder.addView(fontChooser);
                        goToStep(3);
                        nextButton.setText("SAVE");
                        break;
                    case 3:
                        bundle = new Bundle();
                        bundle.putString("Click", "Next3");
                        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
                        // Next on step three only opens the confirmation, and currentStep stays 3.
                        showSaveConfirmation();
                        break;
                }
                break;
            case R.id.back:
                switch (currentStep) {
                    case 1:
                        finish();
                        break;
                    case 2:
                        wizardHolder.removeView(buttonsChooser);
                        wizardHolder.addView(chooserView);
                        goToStep(1);
                        break;
                    case 3:
                        wizardHolder.removeView(fontChooser);
                        wizardHolder.addView(buttonsChooser);
                        goToStep(2);
                        // Step three relabels Next as "SAVE", so leaving it restores the label.
                        nextButton.setText("NEXT");
                        break;
                }
                break;
            case R.id.browse_button:
                measureDisplaySize();
                Bundle bundle = new Bundle();
                bundle.putString("media", "image");
                bundle.putString("Click", "BrowseMedia");
                AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
                break;
            case R.id.browse_button_video:
                // The picked video arrives later through onActivityResult.
                pickVideo();
                bundle = new Bundle();
                bundle.putString("media", "video");
                bundle.putString("Click", "BrowseMedia");
                AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_editor_layout);
        keyboardPreviewHolder = findViewById(R.id.keyboard_preview);
        keyboardHeightSimulator = findViewById(R.id.keyboard_height_simulator);
        wizardHolder = findViewById(R.id.wizardHolder);
        chooserView = findViewById(R.id.chooserView);
        loadingBar = findViewById(R.id.editor_loading);
        browseButton = findViewById(R.id.browse_button);
        browseVideoButton = findViewById(R.id.browse_button_video);
        nextButton = findViewById(R.id.next);
        // Hidden until a video is picked; see onActivityResult.
        nextButton.setVisibility(View.INVISIBLE);
        backButton = findViewById(R.id.back);
        stepOneIndicator = findViewById(R.id.step1);
        stepTwoIndicator = findViewById(R.id.step2);
        stepThreeIndicator = findViewById(R.id.step3);
        stepOneIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
        stepTwoIndicator.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
        stepThreeIndicator.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
        savingOverlay = findViewById(R.id.saving_overlay);
        // Load default theme as default
        CustomThemeWrapper.getInstance().resetTheme();
        backButton.setOnClickListener(this);
        updateKeyboardHeight();

        goToStep(1);

        CustomThemeWrapper.getInstance().applyDefaultTheme(this);
        // Has to run before loadKeyboard, which reads Settings.getInstance().getCurrent().
        initKeyboardSettings();
        previewHandler = new KeyboardPreviewHandler(this);
        // The navigation bar height from getNavigationBarHeight is handed to the preview handler.
        previewHandler.setMode(getNavigationBarHeight());
        previewHandler.setInputView(keyboardPreviewHolder, previewHandler.createInputView(true));
        previewHandler.loadKeyboard(this, null, Settings.getInstance().getCurrent());
        // Keeps the system soft keyboard hidden so that only the preview keyboard shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        AppState.getInstance().activityState = AppState.ActivityState.Created;
        goToStep(1);
    }

    @Subscribe
    public void onCustomThemeReinit(CustomThemeReinitEvent event) {
        Log.d(logTag, "onCustomThemeReinit " + event);
        switch (event.type) {
            case wholeThemeReset:
                previewHandler.refreshKeyboardTheme();
                break;
            case keyboardLayoutReset:
                previewHandler.clearKeyboard();
                GlobalEventBus.getInstance().post(new EditorEvents(EditorEvents.ACTION_HIDE_LOADING_DIALOG));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.getInstance().activityState = AppState.ActivityState.Destroyed;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters from the bus, so events posted while paused don't reach handleEvent or
        // onCustomThemeReinit.
        GlobalEventBus.unregister(this);
        AppState.getInstance().activityState = AppState.ActivityState.Paused;
        previewHandler.pausePreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        GlobalEventBus.register(this);
        AppState.getInstance().activityState = AppState.ActivityState.Resumed;
        previewHandler.resumePreview();
        // Applies a reset stored by onActivityResult now that the preview has resumed, then clears
        // it so the reset runs only once.
        if (pendingReinitEvent != null) {
            onCustomThemeReinit(pendingReinitEvent);
            pendingReinitEvent = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppState.getInstance().activityState = AppState.ActivityState.Stopped;
    }

    protected void measureDisplaySize() {
        Point displaySize = new Point();
        getWindowManager().getDefaultDisplay().getSize(displaySize);
    }

    /**
     * Opens a system chooser for any video type through ACTION_GET_CONTENT.
     */
    protected void pickVideo() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Video"), videoPickRequest);
    }

    /**
     * Records the step and logs it. Step one enables the browse buttons; steps two and three
     * detach them so the hidden chooser can't start a pick. The filled indicator drawable is
     * applied to as many indicators as the step number, e.g. step 2 fills the first two. Any other
     * value only updates currentStep.
     */
    protected void goToStep(int step) {
        currentStep = step;
        Bundle bundle = new Bundle();
        bundle.putInt("Step", step);
        AnalyticsEvent.sendEventWithParams("CustomTheme", bundle);
        switch (step) {
            case 1:
                chooserView.setVisibility(View.VISIBLE);
                browseButton.setOnClickListener(this);
                browseVideoButton.setOnClickListener(this);
                stepOneIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                stepTwoIndicator.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
                stepThreeIndicator.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
                break;
            case 2:
                chooserView.setVisibility(View.GONE);
                browseButton.setOnClickListener(null);
                browseVideoButton.setOnClickListener(null);
                stepOneIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                stepTwoIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                stepThreeIndicator.setBackgroundResource(R.drawable.shape_circle_e2dcf0);
                break;
            case 3:
                chooserView.setVisibility(View.GONE);
                browseButton.setOnClickListener(null);
                browseVideoButton.setOnClickListener(null);
                stepOneIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                stepTwoIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                stepThreeIndicator.setBackgroundResource(R.drawable.shape_circle_5729bd);
                break;
        }
    }

    /**
     * Bus message that carries one of the three action codes; handleEvent reads action directly.
     */
    public static class EditorEvents {
        public static final int ACTION_SHOW_LOADING_DIALOG = 1;
        public static final int ACTION_HIDE_LOADING_DIALOG = 2;
        public static final int ACTION_GOTO_THEME_MAIN = 3;
        int action;

        public EditorEvents(int action) {
            this.action = action;
        }
    }
}
