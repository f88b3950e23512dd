/*
 * The list is filled once in onCreateView and queried again from AppManager on every resume and on
 * each change notification for the client's content URI. The observer is registered only between
 * onResume and onPause, and the refresh in onResume catches any change made while the fragment was
 * paused.
 */
package com.privolor.keyboard.ui.fragment;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.ui.adapter.DictionaryListAdapter;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The input languages: the word lists that the dictionary pack offers, read again whenever the
 * pack reports a change (a download finished, a list deleted).
 */
public class InputLanguageFragment extends Fragment {
    public static final String TAG = "InputLanguageFragment";

    private DictionaryListAdapter adapter;

    /**
     * Its handler runs on the main looper, so onChange, and with it the adapter update, always
     * runs on the UI thread.
     */
    private final ContentObserver observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            refresh();
        }
    };

    public static InputLanguageFragment newInstance() {
        return new InputLanguageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_language, container, false);
        adapter = new DictionaryListAdapter(getActivity(), queryWordLists());
        ((ListView) view.findViewById(R.id.listWordLists)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // notifyForDescendants is true, so a change to any path below the client URI also triggers
        // a refresh.
        getActivity().getContentResolver().registerContentObserver(getClientUri(), true, observer);
        refresh();
    }

    @Override
    public void onPause() {
        getActivity().getContentResolver().unregisterContentObserver(observer);
        super.onPause();
    }

    private void refresh() {
        // Covers a notification that arrives before the view was built or after the fragment has
        // left its activity.
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.updatePreferenceList(queryWordLists());
        adapter.notifyDataSetChanged();
    }

    private List queryWordLists() {
        // The result is copied into a new ArrayList, so the adapter receives a list of its own.
        return new ArrayList(AppManager.getInstance(getActivity())
                .queryWordLists(getString(R.string.dictionary_pack_client_id), getActivity()));
    }

    /** content://<authority>/<client id> */
    private Uri getClientUri() {
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getString(R.string.authority))
                .appendPath(getString(R.string.dictionary_pack_client_id))
                .build();
    }
}
