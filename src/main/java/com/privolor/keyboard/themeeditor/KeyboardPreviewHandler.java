/*
 * Hosts a display-only copy of the keyboard for the theme editor, built from the same layout set,
 * keyboard view and suggestion strip classes as the input method. The handler registers itself as
 * the keyboard's action listener, the suggestion strip listener and the KeyboardState switch
 * target. Almost all of those callbacks are empty, so touches do nothing; only setAlphabetKeyboard
 * acts, installing keyboard 0 of the current layout set. The order is createInputView, then
 * setInputView with that view, which sets up the keyboard view, then loadKeyboard. The refresh,
 * pause, resume and screenshot methods rely on the views found along that path.
 */
package com.privolor.keyboard.themeeditor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.accessibility.AccessibleKeyboardViewProxy;
import com.privolor.keyboard.inputmethod.compat.ViewOutlineProviderCompatUtils;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardHolderView;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardLayoutSet;
import com.privolor.keyboard.inputmethod.keyboard.ViewKeyboardWrapper;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardState;
import com.privolor.keyboard.inputmethod.latin.InputPointers;
import com.privolor.keyboard.inputmethod.latin.InputViewPreview;
import com.privolor.keyboard.inputmethod.latin.LatinImeLogger;
import com.privolor.keyboard.inputmethod.latin.RichInputMethodManager;
import com.privolor.keyboard.inputmethod.latin.SubtypeSwitcher;
import com.privolor.keyboard.inputmethod.latin.SuggestedWords;
import com.privolor.keyboard.inputmethod.latin.settings.Settings;
import com.privolor.keyboard.inputmethod.latin.settings.SettingsValues;
import com.privolor.keyboard.inputmethod.latin.suggestions.SuggestionStripView;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;
import com.privolor.keyboard.utils.ImgCallback;
import com.privolor.keyboard.woke.WokeKeyboardView;
import com.privolor.keyboard.woke.WokeResources;

import java.lang.ref.WeakReference;

import live.wallpaper.widgets3d.R;

public class KeyboardPreviewHandler implements KeyboardActionListener, SuggestionStripView.Listener, KeyboardState.SwitchActions {

    /**
     * Default shared preferences, reread for the key preview popup settings each time a keyboard
     * is set.
     */
    private final SharedPreferences prefs;


    private Resources resources;
    private WokeKeyboardView wokeKeyboardView;

    private KeyboardState keyboardState;
    private KeyboardLayoutSet layoutSet;

    /**
     * Weak reference to the constructor's context; each use casts get(), which returns null once
     * the context has been collected.
     */
    private WeakReference contextRef;
    private View rootView;
    private SubtypeSwitcher subtypeSwitcher;
    private InputViewPreview inputView;
    private FrameLayout wholeView;
    private ViewOutlineProviderCompatUtils.InsetsUpdater insetsUpdater;

    private KeyboardHolderView keyboardHolder;
    private AdditionalKeyboardView additionalKeyboard;

    private View additionalInputView;
    private View suggestionsContainer;
    private SuggestionStripView suggestionStrip;
    private View resizeView;
    private QuickAppsLayout quickApps;

    private int keyboardMode;


    public KeyboardPreviewHandler(Context context) {
        contextRef = new WeakReference(context);
        subtypeSwitcher = SubtypeSwitcher.getInstance();
        // The state machine gets this handler as its switch-action target, so its switch requests
        // call the methods below.
        keyboardState = new KeyboardState(this);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        resources = context.getResources();
    }

    /**
     * The input callbacks here are empty: the preview shows keys but performs no typing, shifting
     * or suggestion picking.
     */
    @Override
    public void onUpdateBatchInput(InputPointers pointers) {

    }

    @Override
    public void onStartBatchInput() {

    }

    @Override
    public boolean isInDoubleTapShiftKeyTimeout() {

        return false;
    }

    @Override
    public void cancelDoubleTapShiftKeyTimer() {

    }

    @Override
    public boolean onCustomRequest(int requestCode) {
        return false;
    }

    @Override
    public void onCodeInput(int primaryCode, int x, int y, boolean isRepeat) {

    }

    @Override
    public void onCancelBatchInput() {

    }

    @Override
    public void onCancelInput() {

    }

    @Override
    public void onFinishSlidingInput() {

    }

    @Override
    public void onUpWithDeletePointerActive() {

    }

    @Override
    public void onTextInput(String text) {

    }

    @Override
    public void setAlphabetAutomaticShiftedKeyboard() {

    }

    @Override
    public void setAlphabetManualShiftedKeyboard() {

    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {

    }

    @Override
    public void onEndBatchInput(InputPointers pointers) {

    }

    @Override
    public void requestUpdatingShiftState(int first, int second, int third) {

    }

    @Override
    public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {

    }

    @Override
    public void setAlphabetShiftLockShiftedKeyboard() {

    }

    @Override
    public void setAlphabetKeyboard() {
        Log.d("KeyboardPreview", "setAlphabetKeyboard ");
        // The only switch that acts; the symbol, shift and emoji switches are empty. It needs
        // layoutSet built by loadKeyboard and the view set up through setInputView.
        setKeyboard(layoutSet.getKeyboard(0));
    }

    @Override
    public void onReleaseKey(int primaryCode, boolean withSliding) {

    }

    @Override
    public void setSymbolsKeyboard() {

    }

    @Override
    public void pickSuggestionManually(int index, SuggestedWords.SuggestedWordInfo wordInfo) {

    }

    @Override
    public void setSymbolsShiftedKeyboard() {

    }

    @Override
    public void startDoubleTapShiftKeyTimer() {

    }

    @Override
    public void addWordToUserDictionary(String word) {

    }

    @Override
    public void setEmojiKeyboard() {

    }

    private void setKeyboard(Keyboard keyboard) {
        Log.d("KeyboardPreview", "setKeyboard " + keyboard.toString());
        // Captured before the swap so that the subtype comparison below can see the previous
        // keyboard.
        final Keyboard oldKeyboard = wokeKeyboardView.getKeyboard();
        wokeKeyboardView.setKeyboard(keyboard);
        // The input view receives the new keyboard's top padding.
        inputView.setKeyboardGeometry(keyboard.mTopPadding);

        WokeKeyboardView view = wokeKeyboardView;
        // The popup settings are reread from preferences on each keyboard change.
        boolean previewEnabled = Settings.readKeyPreviewPopupEnabled(prefs, resources);
        int previewDismissDelay = Settings.readKeyPreviewPopupDismissDelay(prefs, resources);
        view.setKeyPreviewConfig(previewEnabled, previewDismissDelay);
        wokeKeyboardView.setShowSpacebarHint(true);
        wokeKeyboardView.setSpecialKeyEnabled(subtypeSwitcher.isSpecialKeyEnabled());
        // True when no keyboard was shown before, or when the new keyboard's subtype differs from
        // the old one's.
        final boolean subtypeChanged = (oldKeyboard == null)
                || !keyboard.mId.mSubtype.equals(oldKeyboard.mId.mSubtype);
        // Holds the switcher's answer on whether this subtype's language must be displayed.
        final boolean languageOnSpacebarFormatChanged = subtypeSwitcher.needsToDisplayLanguage(keyboard.mId.mSubtype);


        // Also passes whether the input method manager reports more than one enabled subtype.
        wokeKeyboardView.updateSpacebarDisplay(subtypeChanged, languageOnSpacebarFormatChanged,
                RichInputMethodManager.getInstance().hasMultipleEnabledSubtypes(true)
        );
    }

    private void setupKeyboardView(boolean portraitMode) {

        WokeResources.startLoading(inputView.getContext());
        // A keyboard view from an earlier setup is reset before the field is pointed at the one in
        // the current input view.
        if (wokeKeyboardView != null) {
            wokeKeyboardView.reset();
        }
        // Looked up in this.inputView, the view from createInputView, not in the view passed to
        // setInputView.
        wokeKeyboardView = inputView.findViewById(R.id.woke_keyboard_view);
        wokeKeyboardView.setKbdHolderV(keyboardHolder);
        // The theme is reloaded from the input view's context before the listener is attached, and
        // refreshed again afterwards.
        wokeKeyboardView.reloadTheme(inputView.getContext());


        wokeKeyboardView.setKeyboardActionListener(this);




        wokeKeyboardView.refreshTheme();
        // Accessibility reaches the preview through a wrapper around the keyboard view.
        AccessibleKeyboardViewProxy.getInstance().setView(
                new ViewKeyboardWrapper(wokeKeyboardView));
    }

    public void loadKeyboard(final Context context, final EditorInfo editorInfo, final SettingsValues currentSettingsValues) {
        Log.d("KeyboardPreview", "loadKeyboard ");
        // The builder and the width use the stored context, while the height uses the context
        // argument.
        final KeyboardLayoutSet.Builder builder = new KeyboardLayoutSet.Builder(
                (Context) contextRef.get(), editorInfo);
        final int keyboardWidth = ResourceUtils.getDefaultKeyboardWidth(((Context) contextRef.get()).getResources());
        final int keyboardHeight = ResourceUtils.getDefaultKeyboardHeight(context);
        builder.setKeyboardGeometry(keyboardWidth, keyboardHeight);
        builder.setSubtype(subtypeSwitcher.getCurrentSubtype());
        builder.setOptions(false, true,
                currentSettingsValues.isLanguageSwitchKeyEnabled());
        // Built before onLoadKeyboard, because setAlphabetKeyboard reads layoutSet.
        layoutSet = builder.build();
        try {
            keyboardState.onLoadKeyboard();
        } catch (final KeyboardLayoutSet.KeyboardLayoutSetException e) {
            Log.w("KeyboardPreview", "loading keyboard failed: " + e.mKeyboardId,
                    e.getCause());
            LatinImeLogger.logOnException(
                    e.mKeyboardId.toString(), e.getCause());
        }
    }







    public View createInputView(boolean isHardwareAcceleratedDrawingEnabled) {
        Log.d("KeyboardPreview", "onCreateInputView ");
        // The layout set cache is cleared before each new input view is created.
        KeyboardLayoutSet.clearKeyboardCache();
        // Inflated without a parent; only the inner input view is returned, and it is kept in the
        // field that setupKeyboardView later searches.
        rootView = LayoutInflater.from((Context) contextRef.get()).inflate(R.layout.keyboard_simulation_layout, null);
        inputView = rootView.findViewById(R.id.input_view);
        inputView.setRequestedSize(-1);

        return inputView;
    }

    public void pausePreview() {
        // pausePreview and resumePreview unregister and register the input view on its bus, so
        // they pair up and both need createInputView first.
        inputView.unregisterBus();
    }

    public void resumePreview() {
        inputView.registerBus();
    }

    public void refreshKeyboardTheme() {
        // Clears and reloads the keyboard before the theme refresh. The background comes from the
        // theme that AppManager reports as current and is applied to wholeView, which setInputView
        // found.
        clearKeyboard();
        wokeKeyboardView.refreshTheme();

        Drawable keyboardTheme = AppManager.getInstance(null).getCurrentTheme().getKeyboardBackground();
        wholeView.setBackgroundDrawable(keyboardTheme);

    }

    public void clearKeyboard() {
        // Starts a loading pass, lays out the additional keyboard area again, and then reloads the
        // keys; both views come from setInputView.
        WokeResources.startLoading(inputView.getContext());
        additionalKeyboard.refreshLayout();
        wokeKeyboardView.reloadKeyboard();
    }

    public void setMode(int mode) {
        keyboardMode = mode;
    }



    public void setInputView(FrameLayout layoutView, View inputView) {
        Log.d("KeyboardPreview", "setInputView ");
        // Existing children are removed so the container holds only this input view.
        layoutView.removeAllViews();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;
        layoutView.addView(inputView);
        insetsUpdater = ViewOutlineProviderCompatUtils.setInsetsOutlineProvider(inputView);

        additionalInputView = inputView.findViewById(R.id.inputViewAdditional);
        resizeView = inputView.findViewById(R.id.resizeView);

        wholeView = inputView.findViewById(R.id.wholeView);
        keyboardHolder = wholeView.findViewById(R.id.keyboardViewHolder);


        // additionalInputView and additionalKeyboard use the same id, one searched from inputView
        // and one from wholeView.
        additionalKeyboard = wholeView.findViewById(R.id.inputViewAdditional);
        suggestionsContainer = additionalKeyboard.findViewById(R.id.suggestions_container);
        suggestionStrip = suggestionsContainer.findViewById(R.id.suggestion_strip_view);
        // A default strip background is applied first and replaced below when the current theme
        // has its own strip drawable.
        Drawable drawable = ((Context) contextRef.get()).getResources().getDrawable(R.drawable.keyboard_suggest_strip);

        suggestionStrip.setBackgroundDrawable(drawable);

        Log.d("KeyboardPreview", "suggestionStripView View.INVISIBLE ");
        // INVISIBLE hides the strip while keeping its space in the layout.
        suggestionStrip.setVisibility(View.INVISIBLE);

        // Searched in the field set by createInputView rather than in the argument.
        quickApps = this.inputView.findViewById(R.id.quickAppsViewContainer);



        if (AppManager.getInstance((Context) contextRef.get()).getCurrentTheme().getRes().suggestStripBackground.drawable() != null) {
            suggestionStrip.setBackgroundDrawable(AppManager.getInstance((Context) contextRef.get()).getCurrentTheme().getRes().suggestStripBackground.drawable());
        }

        if (suggestionStrip != null) {
            SuggestionStripView.Listener listener = KeyboardPreviewHandler.this;
            suggestionStrip.setListener(listener, inputView);
        }


        // Keyboard view setup comes last, after the holder it attaches to has been found.
        setupKeyboardView(true);
    }

    public void setImageCallback(ImgCallback callback) {
        // The keyboard view captures itself and delivers the image to the callback; this needs
        // setInputView to have run first.
        wokeKeyboardView.takeScreenshot(callback);
    }
}
