/*
 * Represents one word list as a settings row and maps its status to what the row shows: the button
 * switcher's status, the button's action and a summary string. The download, cancel and delete
 * actions write the new status to the field and to the shared list state. They then ask the
 * dictionary pack's content provider, through the word list's URI, so the rows show the new status
 * before the provider answers.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.Preference;

import live.wallpaper.widgets3d.R;

import java.util.Locale;

/**
 * One word list (dictionary) the dictionary pack offers, with its download status.
 */
public class WordListPreference extends Preference {
    /**
     * The values rise as a list moves through its life, and hasPriorityOver relies on this numeric
     * order.
     */
    public static final int STATUS_UNKNOWN = 0;
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_INSTALLED = 3;
    public static final int STATUS_DISABLED = 4;
    public static final int STATUS_DELETING = 5;

    /** The actions of a row's button, by the status the row shows. */
    public static final int ACTION_UNKNOWN = 0;
    public static final int ACTION_CANCEL_DOWNLOAD = 1;
    public static final int ACTION_DOWNLOAD = 2;
    public static final int ACTION_DELETE = 3;

    /**
     * Shared with the other rows of the screen; actions record the new status here under this
     * list's id.
     */
    public final DictionaryListInterfaceState interfaceState;
    public final String clientId;
    public final String wordlistId;
    public final int version;
    public final Locale locale;
    /**
     * The file size is the largest progress value, matching the bytes received in the progress
     * column.
     */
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
        // The word list id is also the preference key, so two rows with the same id share one key.
        setKey(wordlistId);
        setTitle(description);
        setStatus(status);
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    /** Of two entries for the same list, the one further along (installed over available) wins. */
    public boolean hasPriorityOver(final int otherStatus) {
        // Installed (3) beats available (1), which gives true; equal statuses give false.
        return status > otherStatus;
    }

    /**
     * Disabled, deleting and unknown statuses have no action.
     */
    public int getActionForStatus(final int status) {
        switch (status) {
            case STATUS_AVAILABLE:
                return ACTION_DOWNLOAD;
            case STATUS_DOWNLOADING:
                return ACTION_CANCEL_DOWNLOAD;
            case STATUS_INSTALLED:
                return ACTION_DELETE;
            default:
                return ACTION_UNKNOWN;
        }
    }

    /**
     * Only available, downloading and installed show a button, so a row that is deleting or
     * disabled offers nothing to press.
     */
    public int getButtonSwitcherStatus(final int status) {
        switch (status) {
            case STATUS_AVAILABLE:
                return ButtonSwitcher.STATUS_INSTALL;
            case STATUS_DOWNLOADING:
                return ButtonSwitcher.STATUS_CANCEL;
            case STATUS_INSTALLED:
                return ButtonSwitcher.STATUS_DELETE;
            default:
                return ButtonSwitcher.STATUS_NO_BUTTON;
        }
    }

    /**
     * A status with no summary gives an empty string, not null.
     */
    public String getSummaryForStatus(final int status) {
        switch (status) {
            case STATUS_AVAILABLE:
                return getContext().getString(R.string.wordlist_status_available);
            case STATUS_DOWNLOADING:
                return getContext().getString(R.string.wordlist_status_downloading);
            case STATUS_INSTALLED:
                return getContext().getString(R.string.wordlist_status_installed);
            case STATUS_DISABLED:
                return getContext().getString(R.string.wordlist_status_disabled);
            case STATUS_DELETING:
                return getContext().getString(R.string.wordlist_status_deleting);
            default:
                return "";
        }
    }

    /** Asks the dictionary pack to download this word list. */
    public void downloadWordList() {
        requestStatus(STATUS_DOWNLOADING);
    }

    /** Asks the dictionary pack to stop downloading this word list. */
    public void cancelDownload() {
        requestStatus(STATUS_AVAILABLE);
    }

    /** Asks the dictionary pack to delete its copy of this word list. */
    public void deleteWordList() {
        // Unlike download and cancel, deletion calls delete on the word list URI rather than
        // updating its status column.
        setStatus(STATUS_DELETING);
        interfaceState.setStatus(wordlistId, STATUS_DELETING);
        getContext().getContentResolver().delete(getWordListUri(), null, null);
    }

    /**
     * The status is stored locally and in the shared state before the provider is asked, so the
     * row shows the requested status at once.
     */
    private void requestStatus(final int status) {
        setStatus(status);
        interfaceState.setStatus(wordlistId, status);
        final ContentValues values = new ContentValues();
        // The provider receives the requested status as the "status" column, for example 2 to
        // start a download or 1 to cancel one.
        values.put("status", status);
        getContext().getContentResolver().update(getWordListUri(), values, null, null);
    }

    /** content://<authority>/<client id>/word/<word list id> */
    private Uri getWordListUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getContext().getString(R.string.authority))
                .appendPath(clientId).appendPath("word").appendPath(wordlistId)
                .build();
    }
}
