/*
 * A horizontal LinearLayout for the suggestion strip that stores the listener to report user
 * actions to and the keyboard's input view.
 */
package com.privolor.keyboard.inputmethod.latin.suggestions;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.privolor.keyboard.inputmethod.latin.SuggestedWords;

/**
 * The strip of word suggestions above the keys.
 */
public class SuggestionStripView extends LinearLayout {
    /** Told when the user picks a suggestion or adds a word. */
    public interface Listener {
        /**
         * The index is the position of the picked entry in the strip's suggestion list.
         */
        void pickSuggestionManually(int index, SuggestedWords.SuggestedWordInfo wordInfo);

        void addWordToUserDictionary(String word);
    }

    private Listener mListener;
    private View mInputView;

    public SuggestionStripView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both references are stored as given and replace any earlier pair; null is not rejected.
     */
    public void setListener(final Listener listener, final View inputView) {
        mListener = listener;
        mInputView = inputView;
    }
}
