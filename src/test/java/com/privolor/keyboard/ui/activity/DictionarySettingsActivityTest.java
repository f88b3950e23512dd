/*
 * Opens the input languages screen with and without the dictionary pack's provider and reads back
 * what each row shows. open builds the activity and keeps its word list view. settle runs delayed
 * work and gives the list a fixed size and layout so its rows exist as children. rows turns each
 * child into a string, and row finds a child by its title so its buttons can be clicked. The first
 * test registers DictionaryPackProvider under the app's authority; the second leaves it out.
 */
package com.privolor.keyboard.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.InstalledAppRepository;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dictionarypack.DictionaryPackProvider;
import live.wallpaper.widgets3d.R;

/**
 * The input languages screen as the quick menu's card starts it: the dictionary pack's word lists,
 * their download and delete, and the unavailable row without a pack.
 */
@RunWith(RobolectricTestRunner.class)
public class DictionarySettingsActivityTest {
    private ListView list;

    @Before
    public void setUp() {
        InstalledAppRepository.getInstance().fetchInstalledApps("test");
        AppManager.createInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionarySettingsActivity.class);
        DictionarySettingsActivity activity = Robolectric.buildActivity(DictionarySettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        list = activity.findViewById(R.id.listWordLists);
    }

    private void settle() {
        // idleFor runs work posted with delays up to one second, not only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The list makes child views only in layout, so it is measured and laid out at an exact
        // 480 by 1600, tall enough to hold all the rows checked here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    /** Each row as shown: an installed list as "(radio) title", the others as "title: summary". */
    private List<String> rows() {
        settle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            RadioButton radio = row.findViewById(R.id.buttonLanguages);
            TextView title = row.findViewById(R.id.title);
            TextView summary = row.findViewById(R.id.summary);
            // A visible radio means the list is installed and shows the radio's own text.
            // Otherwise the title is shown, followed by the summary when the summary is visible.
            rows.add(radio.getVisibility() == View.VISIBLE ? "(radio) " + radio.getText()
                    : title.getText() + (summary.getVisibility() == View.VISIBLE ? ": " + summary.getText() : ""));
        }
        return rows;
    }

    private View row(String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matches the title text exactly; installed rows still carry it, since French is found
            // again after its install.
            if (title.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsThePacksWordListsAndDownloadsAndDeletesOne() {
        // The provider is registered under the authority string from resources, so the screen's
        // queries reach it.
        Robolectric.setupContentProvider(DictionaryPackProvider.class,
                RuntimeEnvironment.getApplication().getString(R.string.authority));
        open();
        // English (US) is installed from the start, Hinglish has no lists, and rows come in the
        // order shown.
        assertEquals(List.of("(radio) English (US)", "French: Available", "German: Available",
                "Hinglish: No dictionaries available", "Spanish: Available"), rows());

        // A tap on a row shows its action; its install button downloads the list.
        row("French").performClick();
        View install = row("French").findViewById(R.id.dict_install_button);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        assertEquals(List.of("(radio) English (US)", "(radio) French", "German: Available",
                "Hinglish: No dictionaries available", "Spanish: Available"), rows());

        // Deleting French brings back the same five rows as before the download.
        row("French").findViewById(R.id.delete_dict).performClick();
        assertEquals(List.of("(radio) English (US)", "French: Available", "German: Available",
                "Hinglish: No dictionaries available", "Spanish: Available"), rows());
    }

    @Test
    public void withoutThePackShowsTheUnavailableRow() {
        open();
        // With no provider, the list holds one row whose title is the cannot-connect string and
        // whose summary is hidden.
        assertEquals(List.of(RuntimeEnvironment.getApplication().getString(R.string.cannot_connect_to_dict_service)), rows());
    }
}
