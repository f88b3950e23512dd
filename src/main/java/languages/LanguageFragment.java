/*
 * Lists downloadable keyboard languages and downloads one on tap. The list arrives asynchronously
 * through an AvailableLanguagesCallback. showLanguages copies it into languages and adds one text
 * row per entry to the adapter in the same order, so a row's position is its index in languages.
 * The status line goes from loading, to choose or none, to downloading, and then to downloaded or
 * failed.
 */
package languages;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import co.quavinia.fleksy.lib.languages.LanguagesHelper;
import co.quavinia.fleksy.lib.languages.RemoteLanguage;
import co.quavinia.fleksy.services.languages.LanguageResourceProvider;

import com.fleksy.predictive.sdk.services.ServicesClient;
import com.fleksy.predictive.sdk.services.ServicesEngine;
import com.privolor.keyboard.utils.AvailableLanguagesCallback;
import com.privolor.keyboard.utils.FleksyLanguageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import live.wallpaper.widgets3d.R;

/**
 * The keyboard languages that the language server offers (LanguagesHelper.availableLanguages); a
 * tap downloads one into the folder that LanguageResourceProvider reads and shows the result.
 */
public class LanguageFragment extends Fragment {

    /**
     * Parallel to the adapter's rows: taps look up the language here by row position.
     */
    private final List<RemoteLanguage> languages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView status;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_language, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        status = view.findViewById(R.id.language_status);
        ListView list = view.findViewById(R.id.language_list);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        // Until the list arrives the adapter has no rows, so no tap can index into the still-empty
        // languages list.
        list.setOnItemClickListener((parent, row, position, id) -> download(languages.get(position)));

        status.setText(R.string.language_loading);
        AvailableLanguagesCallback<RemoteLanguage> callback = new AvailableLanguagesCallback<>();
        callback.setCallback(result -> {
            showLanguages(result);
            // The callback is a Kotlin function, so it has to return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        LanguagesHelper.INSTANCE.availableLanguages(requireContext().getApplicationContext(), callback);
    }

    private void showLanguages(List<? extends RemoteLanguage> result) {
        // Results can arrive after the fragment has left its activity, when getString and
        // requireContext would throw, so they are dropped.
        if (!isAdded()) {
            return;
        }
        // Both lists are cleared and refilled together, so a second result replaces the first
        // rather than adding to it.
        languages.clear();
        languages.addAll(result);
        adapter.clear();
        for (RemoteLanguage language : result) {
            // Each row combines the locale and its size in short form, such as 1.5 MB, through the
            // language_row format.
            adapter.add(getString(R.string.language_row, language.getLocale(),
                    Formatter.formatShortFileSize(requireContext(), language.getSize())));
        }
        status.setText(result.isEmpty() ? R.string.language_none : R.string.language_choose);
    }

    private void download(RemoteLanguage language) {
        Context appContext = requireContext().getApplicationContext();
        String locale = language.getLocale();
        // The destination is asked of a LanguageResourceProvider built here, so the download lands
        // where that provider looks for the locale's resources.
        File destination = new LanguageResourceProvider(appContext,
                () -> new ServicesEngine(new ServicesClient(appContext))).resourceFileFor(locale, "");
        status.setText(getString(R.string.language_downloading, locale));
        FleksyLanguageHelper.downloadLanguage(appContext, locale, destination, success -> {
            // Same guard as in showLanguages: only the status update is skipped when the fragment
            // is no longer added.
            if (isAdded()) {
                status.setText(getString(success ? R.string.language_downloaded : R.string.language_download_failed, locale));
            }
            return Unit.INSTANCE;
        });
    }
}
