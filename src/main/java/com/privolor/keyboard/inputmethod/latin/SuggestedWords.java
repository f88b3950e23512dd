/*
 * Carries the list of suggestion entries passed to the strip, each entry holding a single word.
 */
package com.privolor.keyboard.inputmethod.latin;

import java.util.ArrayList;
import java.util.List;

/**
 * The words the suggestion strip offers.
 */
public class SuggestedWords {
    /**
     * A shared empty instance; its list is mutable, so adding to it would change every user of
     * EMPTY.
     */
    public static final SuggestedWords EMPTY = new SuggestedWords(new ArrayList<SuggestedWordInfo>());

    /**
     * The caller's list is stored as given, so later changes to that list show through here.
     */
    public final List<SuggestedWordInfo> mSuggestedWordInfoList;

    public SuggestedWords(final List<SuggestedWordInfo> suggestedWordInfoList) {
        mSuggestedWordInfoList = suggestedWordInfoList;
    }

    public int size() {
        return mSuggestedWordInfoList.size();
    }

    public static final class SuggestedWordInfo {
        public final String mWord;

        public SuggestedWordInfo(final String word) {
            mWord = word;
        }

        @Override
        public String toString() {
            // The word itself, so a list of these prints as plain words.
            return mWord;
        }
    }
}
