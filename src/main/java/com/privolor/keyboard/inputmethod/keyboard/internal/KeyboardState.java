/*
 * Tracks alphabet versus symbols mode and a three-level shift state, and turns each handled code
 * into SwitchActions calls that pick the visible keyboard. onLoadKeyboard must run first, because
 * before it mIsAlphabetMode is false and shift is ignored. Every return to the plain alphabet goes
 * through setAlphabetKeyboard, which resets shift. The double-tap timer lives in SwitchActions;
 * this class only starts it, asks about it and cancels it.
 */
package com.privolor.keyboard.inputmethod.keyboard.internal;

import com.privolor.keyboard.inputmethod.keyboard.Key;

/**
 * The shift and symbols state of the keyboard: the shift key toggles capitals (a second tap on
 * an unlocked shift within the double-tap time locks them), one typed letter ends an unlocked
 * shift, the switch key goes between the alphabet and the symbols, and the emoji key opens the
 * emoji panel.
 */
public class KeyboardState {
    public interface SwitchActions {
        void setAlphabetKeyboard();

        void setAlphabetManualShiftedKeyboard();

        void setAlphabetAutomaticShiftedKeyboard();

        void setAlphabetShiftLockedKeyboard();

        void setAlphabetShiftLockShiftedKeyboard();

        void setSymbolsKeyboard();

        void setSymbolsShiftedKeyboard();

        void setEmojiKeyboard();

        void requestUpdatingShiftState(int autoCapsFlags, int recapitalizeMode, int unused);

        void startDoubleTapShiftKeyTimer();

        boolean isInDoubleTapShiftKeyTimeout();

        void cancelDoubleTapShiftKeyTimer();
    }

    /**
     * Levels stored in mShiftState; they only matter in alphabet mode.
     */
    private static final int UNSHIFTED = 0;
    private static final int MANUAL_SHIFTED = 1;
    private static final int SHIFT_LOCKED = 2;

    private final SwitchActions mSwitchActions;
    private boolean mIsAlphabetMode;
    private int mShiftState;

    public KeyboardState(final SwitchActions switchActions) {
        mSwitchActions = switchActions;
    }

    public void onLoadKeyboard() {
        setAlphabetKeyboard();
    }

    public boolean isAlphabetMode() {
        return mIsAlphabetMode;
    }

    /**
     * Shift is never reported in symbols mode, since mShiftState is ignored there.
     */
    public boolean isShifted() {
        return mIsAlphabetMode && mShiftState != UNSHIFTED;
    }

    private void setAlphabetKeyboard() {
        mIsAlphabetMode = true;
        mShiftState = UNSHIFTED;
        mSwitchActions.setAlphabetKeyboard();
    }

    /** Called after the listener handled a code. */
    public void onCodeInput(final int code) {
        switch (code) {
            case Key.CODE_SHIFT:
                if (!mIsAlphabetMode) {
                    return;
                }
                // Shift cycles from unshifted to manual shift and starts the double-tap timer. A
                // second tap while the timer runs locks shift; any other tap, such as a late
                // second tap or a tap while locked, returns to plain unshifted.
                if (mShiftState == UNSHIFTED) {
                    mShiftState = MANUAL_SHIFTED;
                    mSwitchActions.setAlphabetManualShiftedKeyboard();
                    mSwitchActions.startDoubleTapShiftKeyTimer();
                } else if (mShiftState == MANUAL_SHIFTED && mSwitchActions.isInDoubleTapShiftKeyTimeout()) {
                    mShiftState = SHIFT_LOCKED;
                    mSwitchActions.cancelDoubleTapShiftKeyTimer();
                    mSwitchActions.setAlphabetShiftLockedKeyboard();
                } else {
                    setAlphabetKeyboard();
                }
                break;
            case Key.CODE_SWITCH_ALPHA_SYMBOL:
                // Leaving the alphabet keeps mShiftState, but coming back from symbols goes
                // through setAlphabetKeyboard and starts unshifted.
                if (mIsAlphabetMode) {
                    mIsAlphabetMode = false;
                    mSwitchActions.setSymbolsKeyboard();
                } else {
                    setAlphabetKeyboard();
                }
                break;
            case Key.CODE_EMOJI:
                // mIsAlphabetMode is left as it was, so a later switch key acts on the mode that
                // showed before emoji.
                mSwitchActions.setEmojiKeyboard();
                break;
            default:
                // Only a letter ends a manual shift; digits, punctuation and a locked shift stay
                // as they are. For example, after one shift tap, typing A returns to unshifted.
                if (mIsAlphabetMode && mShiftState == MANUAL_SHIFTED && Character.isLetter(code)) {
                    setAlphabetKeyboard();
                }
                break;
        }
    }
}
