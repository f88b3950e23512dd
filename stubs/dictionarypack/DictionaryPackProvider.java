package dictionarypack;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference.STATUS_AVAILABLE;
import static com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference.STATUS_DOWNLOADING;
import static com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference.STATUS_INSTALLED;

/**
 * Stand-in for the dictionary pack, a separate program in this design whose provider the keyboard
 * queries at content://&lt;R.string.authority&gt;. It answers the word list query
 * (/&lt;client id&gt;/list: id, version, locale, description, status, filesize, progress) from a small
 * catalogue and takes the keyboard's status changes on /&lt;client id&gt;/word/&lt;id&gt;: an update
 * to status 2 downloads the list (its progress grows in steps on the main looper until it is
 * installed, status 3), an update to status 1 cancels a download, a delete removes an installed
 * list (status 1 again). Each change is announced on the list's URI. Register it for a run with
 * Robolectric's setupContentProvider.
 */
public class DictionaryPackProvider extends ContentProvider {
    private static final int DOWNLOAD_STEPS = 4;
    private static final long DOWNLOAD_STEP_MS = 100;

    private static final String[] COLUMNS =
            {"id", "version", "locale", "description", "status", "filesize", "progress"};

    /** The catalogue: id, locale, description, version, file size; English comes installed. */
    private static final Object[][] CATALOGUE = {
            {"main:en_us", "en_US", "English (US)", 1, 24000},
            {"main:de", "de", "German", 1, 32000},
            {"main:fr", "fr", "French", 2, 28000},
            {"main:es", "es", "Spanish", 1, 26000},
            {"main:hi_zz", "hi_ZZ", "Hinglish", 1, 4000},
    };

    private final Map<String, WordList> wordLists = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private static class WordList {
        final Object[] entry;
        int status = STATUS_AVAILABLE;
        int progress;

        WordList(Object[] entry) {
            this.entry = entry;
        }

        int fileSize() {
            return (Integer) entry[4];
        }
    }

    @Override
    public boolean onCreate() {
        for (Object[] entry : CATALOGUE) {
            wordLists.put((String) entry[0], new WordList(entry));
        }
        WordList english = wordLists.get("main:en_us");
        english.status = STATUS_INSTALLED;
        english.progress = english.fileSize();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 2 || !"list".equals(path.get(1))) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (WordList list : wordLists.values()) {
            cursor.addRow(new Object[]{list.entry[0], list.entry[3], list.entry[1], list.entry[2],
                    list.status, list.fileSize(), list.progress});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        WordList list = find(uri);
        Integer status = values.getAsInteger("status");
        if (list == null || status == null) {
            return 0;
        }
        if (status == STATUS_DOWNLOADING && list.status == STATUS_AVAILABLE) {
            list.status = STATUS_DOWNLOADING;
            list.progress = 0;
            scheduleDownloadStep(uri, list);
        } else if (status == STATUS_AVAILABLE && list.status == STATUS_DOWNLOADING) {
            list.status = STATUS_AVAILABLE;
            list.progress = 0;
        } else {
            return 0;
        }
        changed(uri);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        WordList list = find(uri);
        if (list == null || list.status != STATUS_INSTALLED) {
            return 0;
        }
        list.status = STATUS_AVAILABLE;
        list.progress = 0;
        changed(uri);
        return 1;
    }

    private void scheduleDownloadStep(final Uri uri, final WordList list) {
        handler.postDelayed(() -> {
            synchronized (DictionaryPackProvider.this) {
                if (list.status != STATUS_DOWNLOADING) {
                    return;
                }
                list.progress = Math.min(list.fileSize(), list.progress + list.fileSize() / DOWNLOAD_STEPS);
                if (list.progress >= list.fileSize()) {
                    list.status = STATUS_INSTALLED;
                } else {
                    scheduleDownloadStep(uri, list);
                }
            }
            changed(uri);
        }, DOWNLOAD_STEP_MS);
    }

    /** The word list of /<client id>/word/<id>, or null. */
    private WordList find(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 3 || !"word".equals(path.get(1))) {
            return null;
        }
        return wordLists.get(path.get(2));
    }

    /** Announces the change on /<client id>/list, where the keyboard reads the lists. */
    private void changed(Uri wordUri) {
        Uri listUri = new Uri.Builder().scheme(wordUri.getScheme()).authority(wordUri.getAuthority())
                .appendPath(wordUri.getPathSegments().get(0)).appendPath("list").build();
        getContext().getContentResolver().notifyChange(listUri, null);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }
}
