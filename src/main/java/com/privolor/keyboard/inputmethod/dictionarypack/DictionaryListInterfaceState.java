/*
 * Maps word list ids to a status in a HashMap that the rows of one list screen share. Rows write a
 * status when an action starts and read it back, and clear empties the whole map.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import java.util.HashMap;

/**
 * The state of the dictionary list screen that its word list rows share: the status whose action
 * button each row shows, by word list id. A row without an entry shows no button.
 */
public class DictionaryListInterfaceState {
    private final HashMap<String, Integer> statuses = new HashMap<>();

    public boolean contains(final String wordlistId) {
        return statuses.containsKey(wordlistId);
    }

    public int getStatus(final String wordlistId) {
        final Integer status = statuses.get(wordlistId);
        // An id that was never set reads as STATUS_UNKNOWN, which shows no button; contains tells
        // this apart from a stored status.
        return status == null ? WordListPreference.STATUS_UNKNOWN : status;
    }

    public void setStatus(final String wordlistId, final int status) {
        // Overwrites any earlier status for the same id.
        statuses.put(wordlistId, status);
    }

    public void clear() {
        statuses.clear();
    }
}
