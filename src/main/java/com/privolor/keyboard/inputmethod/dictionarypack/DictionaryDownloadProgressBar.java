/*
 * Binds a horizontal progress bar to a content provider. Once setIds has given the client and word
 * list ids, attaching the view registers an observer on the client's list URI. Every change
 * notification queries the list again and copies the matching row's progress into the bar.
 * Detaching unregisters the observer, and the observing flag allows only one registration even
 * when onAttachedToWindow is called again while attached.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import live.wallpaper.widgets3d.R;

/**
 * The progress of a word list's download: while attached it follows the "progress" column (bytes
 * received) of the word list's row in the dictionary pack's list, updated as the pack reports
 * changes.
 */
public class DictionaryDownloadProgressBar extends ProgressBar {
    private String clientId;
    private String wordlistId;
    private boolean observing;

    /**
     * The handler on the main looper delivers onChange on the UI thread, where setProgress runs.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            updateProgress();
        }
    };

    public DictionaryDownloadProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute gives a bar rather than the default spinner.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    /**
     * Call this before the view is attached; with a null client id the bar never registers.
     */
    public void setIds(final String clientId, final String wordlistId) {
        this.clientId = clientId;
        this.wordlistId = wordlistId;
    }

    /** Also called by the list when a row starts showing a download. */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Nothing is done when there are no ids yet or the observer is already registered.
        if (clientId == null || observing) {
            return;
        }
        observing = true;
        // Passing true means changes to URIs below /list also notify the observer.
        getContext().getContentResolver().registerContentObserver(getListUri(), true, observer);
        // The current progress is read at once rather than waiting for the first change.
        updateProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only a registered observer is removed, and clearing the flag lets a later attach
        // register again.
        if (observing) {
            getContext().getContentResolver().unregisterContentObserver(observer);
            observing = false;
        }
        super.onDetachedFromWindow();
    }

    private void updateProgress() {
        final Cursor cursor = getContext().getContentResolver().query(getListUri(), null, null, null, null);
        if (cursor == null) {
            return;
        }
        final int indexOfId = cursor.getColumnIndex("id");
        final int indexOfProgress = cursor.getColumnIndex("progress");
        // A missing progress column skips the loop. Every row is scanned, so if the id appears
        // twice the last matching row sets the progress.
        while (indexOfProgress >= 0 && cursor.moveToNext()) {
            if (wordlistId.equals(cursor.getString(indexOfId))) {
                setProgress(cursor.getInt(indexOfProgress));
            }
        }
        cursor.close();
    }

    /** content://<authority>/<client id>/list */
    private Uri getListUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getContext().getString(R.string.authority))
                .appendPath(clientId).appendPath("list")
                .build();
    }
}
