/*
 * Defines the callbacks through which keyboard and panel views pass user input on: presses,
 * releases, typed codes and texts, batch input, and suggestion picks. It also provides a
 * convenience overload that marks code input as not repeated, and a no-op Adapter behind the
 * shared EMPTY_LISTENER. MoreKeysKeyboardView starts with EMPTY_LISTENER, so it can report input
 * without null checks before a real listener is set.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import com.privolor.keyboard.inputmethod.latin.InputPointers;
import com.privolor.keyboard.inputmethod.latin.SuggestedWords;

/**
 * What a keyboard view reports: key presses and releases, the codes and texts keys type, and the
 * keyboard switches that the keys ask for.
 */
public interface KeyboardActionListener {
    void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer);

    void onReleaseKey(int primaryCode, boolean withSliding);

    /**
     * x and y are the touch position; MoreKeysKeyboardView passes -1 for both when a more key is
     * chosen.
     */
    void onCodeInput(int primaryCode, int x, int y, boolean isRepeat);

    default void onCodeInput(int primaryCode, int x, int y) {
        // Input that is not a repeat, such as a single tap.
        onCodeInput(primaryCode, x, y, false);
    }

    void onTextInput(String text);

    void onStartBatchInput();

    void onUpdateBatchInput(InputPointers batchPointers);

    void onEndBatchInput(InputPointers batchPointers);

    void onCancelBatchInput();

    void onCancelInput();

    void onFinishSlidingInput();

    void onUpWithDeletePointerActive();

    /**
     * The result tells whether the request was handled; the Adapter always answers false.
     */
    boolean onCustomRequest(int requestCode);

    void pickSuggestionManually(int index, SuggestedWords.SuggestedWordInfo suggestionInfo);

    void addWordToUserDictionary(String word);

    /** Ignores everything; a view holds it until the service sets its own listener. */
    KeyboardActionListener EMPTY_LISTENER = new Adapter();

    /**
     * Every method does nothing, so a subclass overrides only the callbacks it needs and the rest
     * are dropped; it holds no state, which lets one instance serve as EMPTY_LISTENER.
     */
    class Adapter implements KeyboardActionListener {
        @Override public void onPressKey(int primaryCode, int repeatCount, boolean isSinglePointer) {}
        @Override public void onReleaseKey(int primaryCode, boolean withSliding) {}
        @Override public void onCodeInput(int primaryCode, int x, int y, boolean isRepeat) {}
        @Override public void onTextInput(String text) {}
        @Override public void onStartBatchInput() {}
        @Override public void onUpdateBatchInput(InputPointers batchPointers) {}
        @Override public void onEndBatchInput(InputPointers batchPointers) {}
        @Override public void onCancelBatchInput() {}
        @Override public void onCancelInput() {}
        @Override public void onFinishSlidingInput() {}
        @Override public void onUpWithDeletePointerActive() {}
        @Override public boolean onCustomRequest(int requestCode) { return false; }
        @Override public void pickSuggestionManually(int index, SuggestedWords.SuggestedWordInfo suggestionInfo) {}
        @Override public void addWordToUserDictionary(String word) {}
    }
}
