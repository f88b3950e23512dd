/*
 * Shows dictionary preferences in a list and lets the user download, select or delete word lists.
 * updatePreferenceList filters the incoming preferences into the field that getCount, getItem and
 * every click handler index by position. getView draws installed word lists as a radio button plus
 * delete button, other word lists as a title with an action switcher and progress bar, and any
 * other preference as a plain title. Every click path first sets the shared selectedPreference
 * field, and the private helpers then act on it. The chosen title and locale are persisted through
 * CommonPreferences, and installed lists are mirrored in its static enabledDictionaries list.
 */
package com.privolor.keyboard.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privolor.keyboard.inputmethod.dictionarypack.ButtonSwitcher;
import com.privolor.keyboard.inputmethod.dictionarypack.CommonPreferences;
import com.privolor.keyboard.inputmethod.dictionarypack.DictionaryDownloadProgressBar;
import com.privolor.keyboard.inputmethod.dictionarypack.WordListPreference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * List adapter over dictionary preferences that keeps only available or installed word lists plus
 * every non-word-list preference, and draws installed entries as a radio button with a delete
 * button.
 */
public class DictionaryListAdapter extends BaseAdapter {

	private static final String TAG = "DictionaryListAdapter";

	private Context context;

	/**
	 * Filtered rows. After the first updatePreferenceList call, the same list object is cleared
	 * and refilled, so positions held by click handlers refer to the current contents.
	 */
	private List preferences;

	private LayoutInflater inflater;

	/**
	 * The word list targeted by the latest click. It stays null until a click sets it, so
	 * computeStatus and the download, cancel and delete helpers must run only after a click
	 * handler has assigned it.
	 */
	private WordListPreference selectedPreference;

	private final EnableButtonClick enableButtonClickListener = new EnableButtonClick();

	private final OnWordListPreferenceClick wordListClickListener = new OnWordListPreferenceClick();
	private final OnActionButtonClick actionButtonClickListener = new OnActionButtonClick();

	private SharedPreferences preferencesStore;

	/**
	 * Titles from a resource array. A word list whose title is in this list shows a fixed
	 * no-dictionaries summary instead of its status summary.
	 */
	private ArrayList noDictLanguages;

	private String clientId;

	public DictionaryListAdapter(Context context, List preferences) {
		this.context = context;

		this.inflater = LayoutInflater.from(context);

		this.noDictLanguages = new ArrayList(Arrays.asList(context.getResources().getStringArray(R.array.languagesNoDict)));

		this.clientId = context.getString(R.string.dictionary_pack_client_id);

		this.preferencesStore = CommonPreferences.getCommonPreferences(this.context);

		updatePreferenceList(preferences);
	}

	/**
	 * Removes the selected list through its preference, then deletes matching files under the app
	 * files directory. For locale en_US, a top-level file such as en_us__main matches
	 * case-insensitively, and an entry named exactly en_US inside a dicts directory matches too.
	 * Finally it repairs the stored selection.
	 */
	private void deleteSelectedDictionaryFiles() {
		selectedPreference.deleteWordList();

		File[] fileList = this.context.getFilesDir().listFiles();
		String localeStr = selectedPreference.locale.toString();

		for (File file : fileList) {

			String fileStr = file.getName();
			// Both the file name and the locale string are compared in lower case.
			if (fileStr.toLowerCase().startsWith(localeStr.toLowerCase() + "__")) {
				// iterate and delete all dictionaries starting with
				// the current locale
				context.deleteFile(file.getName());
			}

			if (fileStr.equalsIgnoreCase("dicts")) {
				File[] innerFileList = file.listFiles();
				for (File innerFile : innerFileList) {
					String innerFileName = innerFile.getName();
					if (innerFileName.equalsIgnoreCase(localeStr)) {
						// second level locale dictionary
						// to be deleted
						innerFile.delete();
					}
				}
			}
		}

		// Resolve the selection issue if the current
		// selected dictionary is deleted
		SharedPreferences pref = CommonPreferences.getCommonPreferences(this.context);
		String selectedDictLocaleStr = CommonPreferences.getSelectedLocale(pref);

		// The stored selected locale is replaced by "zz" only when the deleted list was the
		// selected one; another enabled dictionary then becomes the selected title and locale,
		// if any is left.
		CommonPreferences.enabledDictionaries.remove(selectedPreference);
		// The removal just above runs first, so get(0) below can never return the list being
		// deleted.
		if (selectedDictLocaleStr.equalsIgnoreCase(localeStr)) {

			CommonPreferences.setSelectedLocale(pref, "zz");

			if (CommonPreferences.enabledDictionaries.size() > 0) {
				final WordListPreference next = CommonPreferences.enabledDictionaries.get(0);
				CommonPreferences.setSelectedDictionary(this.preferencesStore,
						next.getTitle().toString());
				if (next.locale != null) {
					CommonPreferences.setSelectedLocale(pref, next.locale.toString());
				}
			}
		}

	}

	private void startDownloadAction() {
		selectedPreference.downloadWordList();
	}

	private void cancelDownloadAction() {
		selectedPreference.cancelDownload();
	}

	/**
	 * Maps a word-list status to one of the ACTION_ constants, which OnActionButtonClick switches
	 * on.
	 */
	private int computeStatus(final int state) {

		return this.selectedPreference.getActionForStatus(state);

	}

	/**
	 * True only when exactly one word list is installed; zero or several give false.
	 */
	private boolean hasSingleEnabledEntry(final List preferences) {

		int counter = 0;
		for (Preference p : (List<Preference>) preferences) {
			if (p instanceof WordListPreference) {
				final WordListPreference wlp = (WordListPreference) p;
				// Only the installed status counts, so available lists do not stop a single
				// installed list from being auto-selected in getView.
				if (wlp.status == WordListPreference.STATUS_INSTALLED) {
					counter++;
				}
			}
		}

		return counter == 1;
	}

	@Override
	public int getCount() {
		return this.preferences.size();
	}

	@Override
	public Object getItem(int i) {
		return this.preferences.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position is the id, so ids move whenever the list is refiltered.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		// Rows are recycled. To clear leftovers, every path below sets the visibility of all six
		// child views.
		if (view == null) {
			view = this.inflater.inflate(R.layout.dictionaryitemavailable, viewGroup, false);
		}

		final TextView title = view.findViewById(R.id.title);
		final TextView summary = view.findViewById(R.id.summary);
		final RadioButton radioChild = view.findViewById(R.id.buttonLanguages);
		final ImageButton deleteDictionaryChild = view.findViewById(R.id.delete_dict);

		final DictionaryDownloadProgressBar progressBar = view.findViewById(R.id.dictionary_line_progress_bar);
		final ButtonSwitcher buttonActionSwitcher = view.findViewById(R.id.wordlist_button_switcher);

		final Preference preference = (Preference) this.preferences.get(i);

		if (preference instanceof WordListPreference) {
			final WordListPreference wordList = ( WordListPreference) preference;
			title.setText(wordList.getTitle());

			// Matching is by displayed title, not by locale.
			if (this.noDictLanguages.contains(wordList.getTitle().toString())) {
				summary.setText(context.getResources().getString(R.string.no_dictionaries_available));
			} else {
				summary.setText(wordList.getSummaryForStatus(wordList.status));
			}

			// The bar is keyed by the client id from resources together with this list's id.
			progressBar.setIds(this.clientId, wordList.wordlistId);
			progressBar.setMax(wordList.maxProgress);
			// While downloading, the progress bar shows, the summary hides and the list id is stored
			// as the one being downloaded.
			progressBar.setVisibility(WordListPreference.STATUS_DOWNLOADING == wordList.status ? View.VISIBLE : View.GONE);

			if (wordList.status == WordListPreference.STATUS_DOWNLOADING) {
				summary.setVisibility(View.GONE);
				progressBar.onAttachedToWindow();

				CommonPreferences.setDownloadingWordlist(this.preferencesStore, wordList.wordlistId);

			} else {
				summary.setVisibility(View.VISIBLE);
			}

			// If interfaceState holds this list's id, the switcher shows that stored status and is
			// resynced when it has drifted from the real status. Otherwise it shows 0, the reset
			// state that row clicks also use for non-clicked rows.
			buttonActionSwitcher.setInterfaceState(wordList.interfaceState);
			if (wordList.interfaceState.contains(wordList.wordlistId)) {
				int remoteReferenceStatus = wordList.interfaceState.getStatus(wordList.wordlistId);

				buttonActionSwitcher.setStatusAndUpdateVisuals(wordList.getButtonSwitcherStatus(remoteReferenceStatus));

				if (remoteReferenceStatus != wordList.status) {
					// make sure that they remain in sync
					buttonActionSwitcher.setStatusAndUpdateVisuals(wordList.getButtonSwitcherStatus(wordList.status));
					wordList.interfaceState.setStatus(wordList.wordlistId, wordList.status);
				}

			} else {
				buttonActionSwitcher.setStatusAndUpdateVisuals(0);
			}

			// Sets selectedPreference before delegating, because OnActionButtonClick reads only
			// that field.
			buttonActionSwitcher.setInternalOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectedPreference = wordList;
					actionButtonClickListener.onClick(v);
				}
			});

			if (wordList.status == WordListPreference.STATUS_INSTALLED) {

				// update the visibility of the buttons
				radioChild.setVisibility(View.VISIBLE);
				deleteDictionaryChild.setVisibility(View.VISIBLE);
				buttonActionSwitcher.setVisibility(View.GONE);
				title.setVisibility(View.GONE);
				summary.setVisibility(View.GONE);

				radioChild.setText(wordList.getTitle());
				radioChild.setOnClickListener(enableButtonClickListener);

				deleteDictionaryChild.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						// The delete button sits three levels below the ListView, and its
						// grandparent is the row. The list index is the first visible position
						// plus the row's child index; for example, first visible 4 and child 2
						// give index 6.
						final Object parent = view.getParent().getParent().getParent();
						if (!(parent instanceof ListView)) {
							return;
						}

						final ListView listView = (ListView) parent;

						int prefIndex = listView.indexOfChild((ViewGroup) view.getParent().getParent());
						int wordlistPreferenceIndex = listView.getFirstVisiblePosition() + prefIndex;

						final Object selectedPreferenceRef = preferences.get(wordlistPreferenceIndex);
						if (!(selectedPreferenceRef instanceof WordListPreference)) {
							return;
						}

						selectedPreference = (WordListPreference) selectedPreferenceRef;

						deleteSelectedDictionaryFiles();

						// refresh the visual representation for all the enabled dictionary word list
						// since we might have deleted an entry
						for (Preference p : (List<Preference>) preferences) {

							if (!(p instanceof WordListPreference)) {
								continue;
							}

							WordListPreference wlp = (WordListPreference) p;
							if (wlp.interfaceState.contains(wlp.wordlistId)) {
								// force update of the visual indicators
								wlp.interfaceState.clear();
							}
						}

						notifyDataSetChanged();
					}
				});

				// With one installed list, that list is forced to be checked and its title and
				// locale are stored. Otherwise, a row is checked only when its title equals the
				// stored selected dictionary.
				final boolean hasSingleDictionaryEnabled = hasSingleEnabledEntry(this.preferences);

				if (wordList.getTitle().equals(CommonPreferences.getSelectedDictionary(this.preferencesStore))
						|| hasSingleDictionaryEnabled) {
					if (hasSingleDictionaryEnabled) {
						CommonPreferences.setSelectedDictionary(this.preferencesStore,
								wordList.getTitle().toString());
						CommonPreferences.setSelectedLocale(this.preferencesStore,
								wordList.locale.toString());
					}

					radioChild.setChecked(true);
				} else {
					radioChild.setChecked(false);
				}

				// Adds each installed list the first time a row for it is drawn, with no
				// duplicates. deleteSelectedDictionaryFiles later picks its replacement selection
				// from this list.
				if (!CommonPreferences.enabledDictionaries.contains(wordList)) {
					CommonPreferences.enabledDictionaries.add(wordList);
				}

			} else {
				// update the visibility of the buttons
				radioChild.setVisibility(View.GONE);
				deleteDictionaryChild.setVisibility(View.GONE);
				buttonActionSwitcher.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
			}

			// Rows share one listener, which finds its item from the row's position in the
			// ListView.
			view.setOnClickListener(wordListClickListener);

		} else {
			progressBar.setVisibility(View.GONE);
			radioChild.setVisibility(View.GONE);
			deleteDictionaryChild.setVisibility(View.GONE);

			buttonActionSwitcher.setVisibility(View.GONE);
			summary.setVisibility(View.GONE);

			title.setText(preference.getTitle());
			title.setVisibility(View.VISIBLE);
		}

		return view;
	}

	/**
	 * Picks the word list whose title equals the radio button's text and stores that title as
	 * selected. It refreshes the list so the other radios uncheck against the stored title, then
	 * stores the locale when one is present.
	 */
	private class EnableButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			final RadioButton radioButton = (RadioButton) v;
			final String radioButtonTitle = radioButton.getText().toString();

			for (Preference p : (List<Preference>) preferences) {
				if (p instanceof WordListPreference) {
					final WordListPreference wlp = (WordListPreference) p;

					if (wlp.getTitle().equals(radioButtonTitle)) {
						selectedPreference = wlp;
					}

					CommonPreferences.setSelectedDictionary(preferencesStore, radioButtonTitle);

					DictionaryListAdapter.this.notifyDataSetChanged();
				}
			}

			if (selectedPreference.locale != null) {
				CommonPreferences.setSelectedLocale(preferencesStore,
						selectedPreference.locale.toString());
			}
		}
	}

	/**
	 * A null argument leaves the current rows untouched. Word lists are kept only when available
	 * or installed, and every other preference is kept, in input order. For example, available,
	 * downloading and installed lists plus one category give three rows. The method does not call
	 * notifyDataSetChanged itself.
	 */
	public void updatePreferenceList(List data) {

		if (data == null) {
			return;
		}

		List filteredPreferences = new ArrayList();
		for (int i = 0; i < data.size(); ++i) {

			Preference p = (Preference) data.get(i);
			if (p instanceof WordListPreference) {
				WordListPreference wlp = ( WordListPreference) p;

				if (wlp.status == WordListPreference.STATUS_AVAILABLE ||
						wlp.status == WordListPreference.STATUS_INSTALLED) {
					filteredPreferences.add(wlp);
				}

			} else {
				filteredPreferences.add(p);
			}
		}

		// The constructor's call is the first, when the field is still null.
		if (this.preferences == null) {
			this.preferences = new ArrayList();
		}

		this.preferences.clear();
		this.preferences.addAll(filteredPreferences);
	}

	private class OnActionButtonClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			// perform state transition
			final int state = computeStatus(selectedPreference.status);

			// Download and delete do not refresh the list here; only cancel calls
			// notifyDataSetChanged.
			switch (state) {

				case WordListPreference.ACTION_DOWNLOAD:

					startDownloadAction();

					break;
				case WordListPreference.ACTION_CANCEL_DOWNLOAD:

					cancelDownloadAction();
					notifyDataSetChanged();

					break;
				case WordListPreference.ACTION_DELETE:
					deleteSelectedDictionaryFiles();
					break;

				default:
					Log.e(TAG, "Unknown menu item pressed");
					break;
			}
		}
	}

	/**
	 * Handles a tap on a word-list row. It makes that row the selection and leaves only it with
	 * its action button state.
	 */
	private class OnWordListPreferenceClick implements View.OnClickListener {

		@Override
		public void onClick(View view) {

			final Object viewParent = view.getParent();
			// The clicked row must be a direct child of the ListView for its position to be
			// computed.
			if (!(viewParent instanceof ListView)) {
				return;
			}

			final ListView listView = (ListView) viewParent;

			int prefIndex = listView.indexOfChild(view);
			int wordlistPreferenceIndex = listView.getFirstVisiblePosition() + prefIndex;

			final Object selectedPreferenceRef = preferences.get(wordlistPreferenceIndex);
			if (!(selectedPreferenceRef instanceof WordListPreference)) {
				return;
			}

			selectedPreference = (WordListPreference) selectedPreferenceRef;

			// ensure that only this preference's status is up to date
			selectedPreference.interfaceState.clear();
			selectedPreference.interfaceState.setStatus(
					selectedPreference.wordlistId, selectedPreference.status);

			// reset the button panels of the other visible entries
			int count = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition();
			for (int i = 0; i <= count; ++i) {

				// get reference to the next button panel to be updated
				final View childView = listView.getChildAt(i);
				final ButtonSwitcher switcher = childView.findViewById(R.id.wordlist_button_switcher);

				// The clicked row's switcher is used without a null check, while other rows are
				// skipped when they have none.
				if (i == prefIndex) {
					// only the clicked one shows its own status
					switcher.setStatusAndUpdateVisuals(
							selectedPreference.getButtonSwitcherStatus(selectedPreference.status));
				} else if (switcher != null) {
					switcher.setStatusAndUpdateVisuals(0);
				}
			}
		}
	}
}
