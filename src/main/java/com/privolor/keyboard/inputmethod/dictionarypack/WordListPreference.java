package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.Context;
import android.preference.Preference;

import java.util.Locale;

/**
 * One word list (dictionary) the dictionary pack offers, with its download status.
 */
public class WordListPreference extends Preference {
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_INSTALLED = 3;
    public static final int STATUS_DISABLED = 4;
    public static final int STATUS_DELETING = 5;

    public final DictionaryListInterfaceState interfaceState;
    public final String clientId;
    public final String wordlistId;
    public final int version;
    public final Locale locale;
    public final int maxProgress;
    public int status;

    public WordListPreference(final Context context, final DictionaryListInterfaceState dictionaryListInterfaceState,
            final String clientId, final String wordlistId, final int version, final Locale locale,
            final String description, final int status, final int filesize) {
        super(context, null);
        this.interfaceState = dictionaryListInterfaceState;
        this.clientId = clientId;
        this.wordlistId = wordlistId;
        this.version = version;
        this.locale = locale;
        this.maxProgress = filesize;
        setKey(wordlistId);
        setTitle(description);
        setStatus(status);
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /** Of two entries for the same list, the one further along (installed over available) wins. */
    public boolean hasPriorityOver(final int otherStatus) {
        return status > otherStatus;
    }
}
