/*
 * Drives the theme editor's wizard through clicks, and idles the main looper after each click so
 * posted work and layout settle before the asserts. The PictureSnapshot shadow replaces the
 * renderer's screenshot, so the editor gets a bitmap without native GL. The picked video is a file
 * in filesDir, served through the app's FileProvider and returned as an activity result. Between
 * Save and Yes, the retriever shadow is given metadata for the path the copy will have. After Yes,
 * the test checks the files in the theme folder and the intent that starts Main, then builds Main
 * from that intent.
 */
package com.privolor.keyboard.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.themeeditor.CustomThemeWrapper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

/**
 * The theme editor as a user goes through it: a video of their own, the key style, the font, Save
 * and Yes; the saved theme's folder is written and Main, started with it, selects it for the
 * keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ThemeEditorActivityTest.PictureSnapshot.class)
public class ThemeEditorActivityTest {

    /** The native GL renderer can't be had: its snapshot of the preview is a picture. */
    @Implements(className = "com.privolor.keyboard.woke.WokeKeyboardRenderer", isInAndroidSdk = false)
    public static class PictureSnapshot {
        /**
         * Replaces takeScreenshot on the renderer class, found by name because the class is not in
         * the Android SDK.
         */
        @Implementation
        protected Bitmap takeScreenshot() {
            // Each call returns a new solid blue 540 by 394 ARGB bitmap, and that bitmap is what
            // the editor saves as preview_img.png.
            Bitmap picture = Bitmap.createBitmap(540, 394, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            return picture;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Back, the step dots and Next stay on the screen, above the keyboard preview. */
    private static void assertWizardAboveThePreview(ThemeEditorActivity editor) {
        View preview = editor.findViewById(R.id.keyboard_preview);
        int[] previewAt = new int[2];
        preview.getLocationInWindow(previewAt);
        for (int id : new int[] {R.id.back, R.id.step1, R.id.next}) {
            View view = editor.findViewById(id);
            assertTrue(view.isAttachedToWindow());
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // Compares window coordinates: a view whose bottom is at y 300 passes against a
            // preview whose top is at y 300, but one pixel of overlap fails.
            assertTrue(at[1] + view.getHeight() <= previewAt[1]);
        }
        // The preview's laid-out height must equal the height the editor computed for the keyboard
        // area.
        assertEquals(editor.keyboardAreaHeight, preview.getHeight());
    }

    @Test
    public void aVideoKeyStyleAndFontAreSavedAndMainSelectsTheSavedTheme() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ThemeEditorActivity editor = Robolectric.buildActivity(ThemeEditorActivity.class).setup().get();
        idle();
        assertWizardAboveThePreview(editor);

        click(editor, R.id.browse_button_video);
        Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("video/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        File file = new File(context.getFilesDir(), "my_video.mp4");
        Files.write(file.toPath(), video);
        // The authority must match a FileProvider the app declares, or getUriForFile throws
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, "live.wallpaper.widgets3d.fileprovider", file);
        // Feeds the picked URI back as if the picker had returned RESULT_OK, and Next is visible
        // once this result is handled.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.next).getVisibility());

        click(editor, R.id.next);
        assertEquals(2, editor.currentStep);
        // wizardHolder holds one child per step, and assertSame shows that Back puts back the same
        // chooserView instance rather than a new one.
        assertSame(editor.buttonsChooser, editor.wizardHolder.getChildAt(0));
        assertWizardAboveThePreview(editor);
        click(editor, R.id.back);
        assertEquals(1, editor.currentStep);
        assertSame(editor.chooserView, editor.wizardHolder.getChildAt(0));
        assertWizardAboveThePreview(editor);

        click(editor, R.id.next);
        // step 2: the second shape, without a border
        ((ViewGroup) editor.findViewById(R.id.shapes_layout)).getChildAt(1).performClick();
        idle();
        click(editor, R.id.next);
        assertEquals(3, editor.currentStep);
        assertWizardAboveThePreview(editor);
        // step 3: the second row's Pacifico
        ((ViewGroup) editor.findViewById(R.id.font_row2)).getChildAt(1).performClick();
        idle();

        click(editor, R.id.next);
        // The theme's package name, read after Save, names its folder under filesDir/customThemes.
        String packageName = CustomThemeWrapper.getInstance().getTheme(editor).packageName;
        File folder = new File(context.getFilesDir(), "customThemes/" + packageName);
        // the host decodes no video: the saved copy's size, length and middle frame
        String saved = new File(folder, "anim.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(saved, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds, so 500_000 is 500 ms, the middle of the 1000 ms
        // duration set above.
        ShadowMediaMetadataRetriever.addFrame(saved, 500_000, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // Save opens a confirmation dialog, and its positive button is the Yes that starts the
        // save.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save runs after the click returns; the test waits on the editor finishing, and the
        // next assert fails if it never did.
        ContentServerSetup.idleUntil(() -> editor.isFinishing());
        assertTrue(editor.isFinishing());
        // The saved anim.mp4 must hold the exact bytes of the picked file.
        assertArrayEquals(video, Files.readAllBytes(new File(folder, "anim.mp4").toPath()));
        assertTrue(new File(folder, "preview_img.png").isFile());
        String resources = new String(Files.readAllBytes(new File(folder, "resources.json").toPath()));
        // The second shape (child 1) is stored as border index 0. The match is on literal JSON
        // text, so key order and spacing must be as written.
        assertTrue(resources, resources.contains("{\"value\":0,\"resourceName\":\"custom_key_border_index\"}"));
        assertTrue(resources, resources.contains("{\"value\":\"Pacifico.ttf\",\"resourceName\":\"font\"}"));

        // After saving, the editor starts Main with the package name in theme_name; Main built
        // from that intent makes it the selected package.
        Intent started = shadowOf(editor).getNextStartedActivity();
        assertEquals(Main.class.getName(), started.getComponent().getClassName());
        assertEquals(packageName, started.getStringExtra("theme_name"));
        Main main = MainControllers.setup(started).get();
        idle();
        assertEquals(packageName, AppManager.getInstance(main).getSelectedPackage());
    }
}
