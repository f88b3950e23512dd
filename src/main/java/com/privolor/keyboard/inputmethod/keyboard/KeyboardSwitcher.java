/*
 * Acts as the single shared switcher between the service, the keyboard state machine and the view.
 * loadKeyboard makes a layout set for the editor; KeyboardState then decides which element to show
 * and calls back the SwitchActions here, and each callback fetches that keyboard from the layout
 * set and hands it to the current view. init must run first, since it supplies the service and the
 * state. Until loadKeyboard runs there is no layout set, so keyboard switches do nothing. The
 * emoji and GIF panel is shown and hidden through the service, not as a keyboard.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardState;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.SubtypeSwitcher;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;

/**
 * Loads the keyboard layout set for the editor and switches between its keyboards (alphabet,
 * shifted, symbols) as {@link KeyboardState} asks, showing each in the keyboard view.
 */
public class KeyboardSwitcher implements KeyboardState.SwitchActions {
    private static final KeyboardSwitcher sInstance = new KeyboardSwitcher();

    /** Posted to have the input view reload the keyboard. */
    public static class WokeAospEvent {
    }

    private LatinIME mLatinIME;
    private KeyboardState mState;
    private KeyboardLayoutSet mLayoutSet;
    private EditorInfo mEditorInfo;
    private Keyboard mKeyboard;
    /**
     * Starts out wrapping no view, so getKeyboardWrapper never returns null.
     */
    private ViewKeyboardWrapper mKeyboardWrapper = new ViewKeyboardWrapper(null);
    private long mShiftTapTime;

    public static KeyboardSwitcher getInstance() {
        return sInstance;
    }

    public static void init(final LatinIME latinIme) {
        sInstance.mLatinIME = latinIme;
        sInstance.mState = new KeyboardState(sInstance);
        // Keyboards cached before this init are dropped, so the next load builds them again.
        KeyboardLayoutSet.clearKeyboardCache();
    }

    /** The view that shows the keyboards from now on; the current keyboard goes to it at once. */
    public void setKeyboardView(final View keyboardView) {
        mKeyboardWrapper = new ViewKeyboardWrapper(keyboardView);
        if (keyboardView instanceof KeyboardContract) {
            ((KeyboardContract) keyboardView).setKeyboardActionListener(mLatinIME);
            // A view set after a keyboard was loaded shows that keyboard at once; otherwise it
            // waits for the next switch.
            if (mKeyboard != null) {
                ((KeyboardContract) keyboardView).setKeyboard(mKeyboard);
            }
        }
    }

    public void loadKeyboard(final EditorInfo editorInfo) {
        mEditorInfo = editorInfo;
        mLayoutSet = new KeyboardLayoutSet.Builder(mLatinIME, editorInfo)
                .setKeyboardGeometry(ResourceUtils.getDefaultKeyboardWidth(mLatinIME.getResources()),
                        ResourceUtils.getKeyboardHeight(mLatinIME))
                .setSubtype(SubtypeSwitcher.getInstance().getCurrentSubtype())
                .setOptions(false, true, false)
                .build();
        // Resets the state machine for the new editor before any switch.
        mState.onLoadKeyboard();
        // Editors that open on symbols get the alpha/symbol switch code fed to the state as if the
        // key were pressed, so the state goes through its usual switch instead of being set
        // directly.
        if (KeyboardLayoutSet.getStartElement(editorInfo) == KeyboardId.ELEMENT_SYMBOLS) {
            mState.onCodeInput(Key.CODE_SWITCH_ALPHA_SYMBOL);
        }
    }

    /** The quick options' GIF button: the emoji and GIF panel opens on the GIFs. */
    public void switchToGifs() {
        mLatinIME.showGifs();
    }

    /** The panel's search icon: the search field opens above the keys, which type into it. */
    public void openGiphySearch() {
        mLatinIME.openSearchInput();
    }

    /** The panel's keyboard button: the alphabet in its first state. */
    public void switchToMainKeyboard() {
        mState.onLoadKeyboard();
    }

    /** Builds the layout set again, e.g. after a theme or size change, and shows the alphabet. */
    public void resetKeyboard(final boolean clearCache) {
        // Without clearing, a reload with the same size and subtype gets the cached keyboards back
        // unchanged.
        if (clearCache) {
            KeyboardLayoutSet.clearKeyboardCache();
        }
        // Before init there is no service to read sizes from, so nothing loads.
        if (mLatinIME != null) {
            loadKeyboard(mEditorInfo);
        }
    }

    public void onKeyboardResized() {
        // Only drops the cache; the new size is read on the next loadKeyboard.
        KeyboardLayoutSet.clearKeyboardCache();
    }

    /** Called by the service after it handled a key code, to update the shift and symbols state. */
    public void onCodeInput(final int code) {
        mState.onCodeInput(code);
    }

    public boolean isShifted() {
        return mState.isShifted();
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public ViewKeyboardWrapper getKeyboardWrapper() {
        return mKeyboardWrapper;
    }

    private void setKeyboard(final int elementId) {
        if (mLayoutSet == null) {
            return;
        }
        // Built or taken from the cache; a build failure throws KeyboardLayoutSetException out of
        // this switch.
        mKeyboard = mLayoutSet.getKeyboard(elementId);
        final View view = mKeyboardWrapper.getKeyboard();
        // A view that is not a KeyboardContract still has the keyboard remembered here for
        // getKeyboard and for a later setKeyboardView.
        if (view instanceof KeyboardContract) {
            ((KeyboardContract) view).setKeyboard(mKeyboard);
        }
    }

    /** The alphabet, in place of the emoji and GIF panel when that was open. */
    @Override
    public void setAlphabetKeyboard() {
        // Any switch to the plain alphabet closes the panel; the shifted and symbol switches leave
        // it as it is.
        mLatinIME.closeGiphyPanel();
        setKeyboard(KeyboardId.ELEMENT_ALPHABET);
    }

    @Override
    public void setAlphabetManualShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_MANUAL_SHIFTED);
    }

    @Override
    public void setAlphabetAutomaticShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_AUTOMATIC_SHIFTED);
    }

    @Override
    public void setAlphabetShiftLockedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCKED);
    }

    @Override
    public void setAlphabetShiftLockShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_ALPHABET_SHIFT_LOCK_SHIFTED);
    }

    @Override
    public void setSymbolsKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_SYMBOLS);
    }

    @Override
    public void setSymbolsShiftedKeyboard() {
        setKeyboard(KeyboardId.ELEMENT_SYMBOLS_SHIFTED);
    }

    /** The emoji and GIF panel over the keys (closing the GIF search field). */
    @Override
    public void setEmojiKeyboard() {
        mLatinIME.closeSearchInput();
        mLatinIME.showGiphyPanel();
    }

    @Override
    public void requestUpdatingShiftState(final int autoCapsFlags, final int recapitalizeMode, final int unused) {
    }

    @Override
    public void startDoubleTapShiftKeyTimer() {
        // Uptime, not wall-clock time, so clock changes do not move the double-tap window.
        mShiftTapTime = SystemClock.uptimeMillis();
    }

    @Override
    public boolean isInDoubleTapShiftKeyTimeout() {
        // True for the system double-tap timeout after the first tap; after a cancel the stored
        // time is 0, so the test fails once uptime is past that timeout.
        return SystemClock.uptimeMillis() - mShiftTapTime < ViewConfiguration.getDoubleTapTimeout();
    }

    @Override
    public void cancelDoubleTapShiftKeyTimer() {
        mShiftTapTime = 0;
    }
}
