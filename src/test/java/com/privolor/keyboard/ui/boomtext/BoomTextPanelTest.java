/*
 * Drives the boom text panel end to end in Robolectric. openPanel starts the content server and
 * builds a keyboard over an EditText that accepts only GIF content. It opens the panel through the
 * global bus and waits until the background list arrives. The first test types on the keys, sends,
 * and decodes the GIF the editor receives. The second points the selected background at a file the
 * server lacks and checks that the panel recovers. FileProvider's static root cache is cleared
 * around each test, so its roots never point at an earlier sandbox's files folder.
 */
package com.privolor.keyboard.ui.boomtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.privolor.keyboard.inputmethod.latin.KeyboardOnScreen;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

/** The boom text panel, opened in the keyboard by QuickOptionsSelected(8), with the content server's backgrounds. */
@RunWith(RobolectricTestRunner.class)
public class BoomTextPanelTest {
    /**
     * Set by the editor's content listener and polled by idleUntil, so it is volatile; null means
     * no content has reached the editor yet.
     */
    private volatile ClipData received;
    private EditText field;
    /**
     * Assigned by openPanel; the tests read and rewrite its selectedResource.
     */
    private BoomMainView panel;

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives a test's own files
     * folder in Robolectric's shared sandbox: emptied before and after this test.
     */
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // sCache is private and static, so it is reached by reflection and read with a null
        // receiver; a rename in the library makes getDeclaredField throw and fails both hooks.
        final Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Shows the keyboard on an editor that takes GIFs and opens the panel once its backgrounds are listed. */
    private KeyboardOnScreen openPanel() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentServerSetup.start(activity);
        field = new EditText(activity);
        // Only "image/gif" payloads reach this listener. Returning null tells the editor the whole
        // payload was consumed, so nothing is inserted as text; that is why the field stays empty
        // after sending.
        field.setOnReceiveContentListener(new String[] {"image/gif"}, (view, payload) -> {
            received = payload.getClip();
            return null;
        });
        activity.setContentView(field);
        final KeyboardOnScreen keyboard = new KeyboardOnScreen(activity, field);
        // Selection 8 on the bus is what puts a BoomMainView first in quickAppsViewContainer, as
        // the cast below relies on.
        GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(8));
        final RecyclerView backgrounds = keyboard.inputView.findViewById(R.id.horizontal_recycler_view);
        // The adapter is only set once the backgrounds are listed, so this waits on the server's
        // answer rather than a fixed delay.
        ContentServerSetup.idleUntil(() -> backgrounds.getAdapter() != null);
        assertEquals("the stand-in's backgrounds are listed", 3, backgrounds.getAdapter().getItemCount());
        panel = (BoomMainView) ((ViewGroup) keyboard.inputView.findViewById(R.id.quickAppsViewContainer)).getChildAt(0);
        // The first background, meadow.gif, is selected when the panel opens; the message prints
        // the actual path if it is not.
        assertTrue(panel.selectedResource.image, panel.selectedResource.image.endsWith("/boomtext/backgrounds/meadow.gif"));
        return keyboard;
    }

    @Test
    public void textTypedOnTheKeysIsSentOverEachFrameOfTheChosenBackground() throws Exception {
        final KeyboardOnScreen keyboard = openPanel();
        final Activity activity = (Activity) field.getContext();

        // With the panel open, these key touches go into the panel's textToAdd box and not into
        // the editor.
        keyboard.touch('h');
        keyboard.touch('i');
        final EditText text = keyboard.inputView.findViewById(R.id.textToAdd);
        assertEquals("hi", text.getText().toString());
        // Sending renders the text and delivers the result asynchronously, so the test polls until
        // the listener has stored the clip.
        keyboard.inputView.findViewById(R.id.send).performClick();
        ContentServerSetup.idleUntil(() -> received != null);
        assertNotNull("the GIF reaches the editor", received);

        final Uri uri = received.getItemAt(0).getUri();
        assertEquals("content", uri.getScheme());
        assertEquals("live.wallpaper.widgets3d.fileprovider", uri.getAuthority());
        assertEquals("", field.getText().toString());
        // A plain Glide decoder reads the delivered bytes back, so the test checks real frames
        // rather than trusting the file name.
        final StandardGifDecoder gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // Status 0 is the decoder's OK status; any other value means the bytes are not a
            // readable GIF.
            assertEquals(0, gif.read(in.readAllBytes()));
        }
        // The output is 680 pixels wide and keeps the background's two frames.
        assertEquals(680, gif.getWidth());
        assertEquals(2, gif.getFrameCount());
        // Each frame is the background's own frame: its first colour, then its second.
        for (final int colour : new int[] {0xFF388E3C, 0xFF9CCC65}) {
            // The decoder starts before the first frame, so it must advance before each
            // getNextFrame. The pixel at the corner, away from the text, must equal the
            // background's own colour; the hex strings make a mismatch readable.
            gif.advance();
            assertEquals(Integer.toHexString(colour), Integer.toHexString(gif.getNextFrame().getPixel(0, 0)));
        }
    }

    @Test
    public void aBackgroundThatFailsToDownloadLeavesTheSendButtonReadyAgain() throws Exception {
        final KeyboardOnScreen keyboard = openPanel();
        // Pointing the selection at a file the server does not have makes the send's download
        // fail.
        panel.selectedResource.image = panel.selectedResource.image.replace("meadow.gif", "missing.gif");
        final View send = keyboard.inputView.findViewById(R.id.send);
        send.performClick();
        final View loading = keyboard.inputView.findViewById(R.id.loading);
        // Runs the click's posted work first, then polls until the failure path has taken the
        // loading overlay down.
        shadowOf(Looper.getMainLooper()).idle();
        ContentServerSetup.idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals("the loading overlay is taken down", View.GONE, loading.getVisibility());
        // Clickable again means a second send can be tried after the failure.
        assertTrue(send.isClickable());
    }
}
