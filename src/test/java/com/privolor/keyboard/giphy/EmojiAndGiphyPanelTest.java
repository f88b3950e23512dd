/*
 * Drives the real LatinIME through KeyboardOnScreen inside a Robolectric activity. The helpers
 * touch keys by code, click panel views by id and poll with waitFor while idling the main looper,
 * because the content server answers asynchronously. Each test starts its own keyboard, which
 * takes down the previous one. The GIF tests share searchGifs, which goes from the trending list
 * through a typed search to one laid-out result. Whether a GIF arrives as content or as text
 * depends on the receive-content listener that startKeyboard may set.
 */
package com.privolor.keyboard.giphy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.inputmethod.latin.LatinIME;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

/**
 * The keyboard's emoji, GIF and sticker panel, from LatinIME's start: the emoji key opens the
 * palette, which types; the GIF panel searches the GIF API stand-in (pointed at through the
 * pref_key_giphy_api setting) and sends the tapped GIF as content or as its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiAndGiphyPanelTest {
    private Activity activity;
    private EditText field;
    private KeyboardOnScreen keyboard;
    private View inputView;
    /**
     * Set only by the field's receive-content listener; it stays null until a GIF is delivered as
     * content.
     */
    private ClipData received;

    /** Starts the keyboard on a field that takes GIF content when gifs is true. */
    private void startKeyboard(final boolean gifs) throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Started before the keyboard is created, so the keyboard's settings already point at the
        // server when it first loads.
        ContentServerSetup.start(activity);
        field = new EditText(activity);
        if (gifs) {
            // Accepting image/gif makes the field take GIF content; returning null tells the
            // framework the whole payload was consumed, so nothing is inserted as text.
            field.setOnReceiveContentListener(new String[] {"image/gif"}, (view, payload) -> {
                received = payload.getClip();
                return null;
            });
        }
        activity.setContentView(field);
        // Creating a new KeyboardOnScreen takes down any keyboard shown earlier.
        keyboard = new KeyboardOnScreen(activity, field);
        inputView = keyboard.inputView;
        idle();
    }

    private static void idle() {
        // Runs the main looper's tasks due within 20 ms of looper time; it does not wait in real
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Lets the main looper and the content server's answers run until the condition holds. */
    private static void waitFor(final String what, final BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of idling plus a 20 ms real sleep, about 6 s, which gives the server's
        // thread time to answer; the final assertion names what never happened.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private void touch(final int code) {
        // Idling after each touch lets the key's handling finish before the next step.
        keyboard.touch(code);
        idle();
    }

    private void click(final int id) {
        inputView.findViewById(id).performClick();
        idle();
    }

    private static View item(final RecyclerView list, final int position) {
        // Null when the position is not laid out, which fails with the item's position in the
        // message.
        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("item " + position + " shown", holder);
        return holder.itemView;
    }

    private RecyclerView gifs() {
        return inputView.findViewById(R.id.giphy_recycler);
    }

    private int gifCount() {
        final RecyclerView list = gifs();
        // 0 while the GIF list or its adapter does not exist yet, so waitFor can poll before the
        // panel is built.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Opens the GIFs from the quick options' path, searches by typing on the keys, waits for one result. */
    private void searchGifs(final String tag) throws Exception {
        KeyboardSwitcher.getInstance().switchToGifs();
        // Five is the number of trending GIFs the server returns.
        waitFor("the trending GIFs are listed", () -> gifCount() == 5);
        click(R.id.search_giphy);
        // While the query is typed the panel is hidden; it shows again once the search runs.
        assertEquals(View.GONE, inputView.findViewById(R.id.emojiAndGiphyView).getVisibility());
        for (final char c : tag.toCharArray()) {
            touch(c);
        }
        final EditText search = inputView.findViewById(R.id.edittextgifsearch);
        assertEquals("the keys type into the search field", tag, search.getText().toString());
        assertEquals("and not into the editor", "", field.getText().toString());
        click(R.id.searchGifs);
        assertEquals(View.VISIBLE, inputView.findViewById(R.id.emojiAndGiphyView).getVisibility());
        // The server returns exactly one GIF for the tag; the second wait makes sure it is laid
        // out before a test clicks it.
        waitFor("the search's GIFs are listed", () -> gifCount() == 1);
        waitFor("the result is laid out", () -> gifs().findViewHolderForAdapterPosition(0) != null);
    }

    @Test
    public void emojiKeyOpensThePaletteWhichTypesAndTheKeyboardButtonCloses() throws Exception {
        startKeyboard(false);
        final View panel = inputView.findViewById(R.id.emojiAndGiphyView);
        assertEquals(View.GONE, panel.getVisibility());
        // A key code rather than a character, passed to touch just like the letters.
        touch(Key.CODE_EMOJI);
        assertEquals(View.VISIBLE, panel.getVisibility());
        final RecyclerView palette = inputView.findViewById(R.id.emoji_keyboard_view);
        // Waiting for position 1 ensures at least two emojis are bound.
        waitFor("the palette is laid out", () -> palette.findViewHolderForAdapterPosition(1) != null);
        item(palette, 1).performClick();
        item(palette, 0).performClick();
        // The expected text is built from the clicked items' content descriptions in click order,
        // so the test does not depend on which emojis come first.
        final String typed = item(palette, 1).getContentDescription().toString() + item(palette, 0).getContentDescription();
        assertEquals(typed, field.getText().toString());
        // Closes the panel; the next letter must append after the emojis, which shows the main
        // keys type again.
        click(R.id.linkToMainKeyboard);
        assertEquals(View.GONE, panel.getVisibility());
        touch('a');
        assertEquals(typed + "a", field.getText().toString());
    }

    @Test
    public void gifFoundBySearchIsSentAsContentToAnEditorThatTakesGifs() throws Exception {
        startKeyboard(true);
        searchGifs("sleepy");
        item(gifs(), 0).performClick();
        waitFor("the GIF reaches the editor", () -> received != null);
        final Uri uri = received.getItemAt(0).getUri();
        assertEquals("content", uri.getScheme());
        // A content URI from the app's FileProvider authority that names a local file, not the
        // remote address.
        assertEquals("live.wallpaper.widgets3d.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/giphy.gif"));
        assertEquals("image/gif", received.getDescription().getMimeType(0));
        // Nothing is typed as text when the field accepted the content.
        assertEquals("", field.getText().toString());
        // The sent GIF is kept among the recent ones.
        final String recents = PreferenceManager.getDefaultSharedPreferences(activity).getString("recent_gifs_and_stickers", "");
        assertTrue(recents, recents.contains("sleepy_moon.gif"));
    }

    @Test
    public void gifIsSentAsItsUrlToAnEditorThatTakesNoContent() throws Exception {
        // Without a receive-content listener the field takes no GIF content, so the GIF is
        // committed as its address.
        startKeyboard(false);
        searchGifs("sleepy");
        item(gifs(), 0).performClick();
        // A single idle is enough, because the text is committed without waiting for the server.
        idle();
        // The server's port changes from run to run, hence the \d+ in the pattern.
        assertTrue(field.getText().toString(), field.getText().toString().matches("http://localhost:\\d+/giphy/gifs/sleepy_moon\\.gif"));
        // A GIF sent as its URL is kept among the recent ones too.
        final String recents = PreferenceManager.getDefaultSharedPreferences(activity).getString("recent_gifs_and_stickers", "");
        assertTrue(recents, recents.contains("sleepy_moon.gif"));
    }

    @Test
    public void stickerSearchWithNoMatchShowsTheEmptyState() throws Exception {
        startKeyboard(false);
        KeyboardSwitcher.getInstance().switchToGifs();
        // Switches from GIFs to stickers; the server lists three trending stickers.
        click(R.id.emoji_keyboard_giphyStickers);
        waitFor("the trending stickers are listed", () -> gifCount() == 3);
        click(R.id.search_giphy);
        // A query that matches nothing on the server.
        for (final char c : "zzz".toCharArray()) {
            touch(c);
        }
        click(R.id.searchGifs);
        final HorizontalScrollView tabs = inputView.findViewById(R.id.horizontalTabsLayout);
        // The empty state puts a TextView as the tabs' first child; the check compares its text
        // directly.
        waitFor("the empty state shows", () -> tabs.getChildAt(0) instanceof TextView
                && "No results found".equals(((TextView) tabs.getChildAt(0)).getText().toString()));
    }
}
