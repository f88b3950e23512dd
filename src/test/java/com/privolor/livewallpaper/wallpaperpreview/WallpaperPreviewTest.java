/*
 * Drives the live wallpaper preview inside Main. putDownloadedWallpaper writes the aurora
 * package's folder as a download leaves it, and launchMain starts the content server and Main.
 * openPreview posts OnApplyPackage on the bus and waits until the effect lists arrive and the tabs
 * open. apply clicks the apply button and returns the activity Main started for a result;
 * assertPickerFor checks it against the system live wallpaper picker and the values stored for
 * playback. closeMain destroys Main after each test so it leaves the bus.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.livewallpaper.WallpaperPlaybackManager;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.OnApplyPackage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import app.settings.AppSettings;
import app.wallpaper.UnlockWithVideoDialog;
import live.wallpaper.widgets3d.R;
import particles.VfxSelection;
import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPreviewTest {
    /**
     * The same package name names the wallpaper's folder and is carried by the OnApplyPackage
     * event.
     */
    private static final String PACKAGE = "com.privolor.livewallpaper.aurora";

    /** Aurora as a download leaves it: its folder with the config and the preview image. */
    private static File putDownloadedWallpaper(Context context, String config) throws Exception {
        // The folder the preview reads the wallpaper from; each test passes its own config text.
        File dir = WallpaperDiskManager.getAppDir(context, "downloadedThemes/", PACKAGE, "aurora");
        dir.mkdirs();
        Files.write(new File(dir, "config.json").toPath(), config.getBytes());
        // The preview image is copied from the stub content, resolved against the test run's
        // working folder.
        Files.copy(new File("stubs/content/cdn/livewallpaper/aurora/preview.png").toPath(), new File(dir, "preview_img.png").toPath());
        return dir;
    }

    /**
     * Null if a test failed before launching Main, which closeMain checks.
     */
    private ActivityController<Main> controller;

    private Main launchMain() throws Exception {
        ContentServerSetup.start(RuntimeEnvironment.getApplication());
        controller = MainControllers.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Main leaves the bus, and the preview stops observing the shared rewarded ad. */
    @After
    public void closeMain() {
        if (controller != null) {
            // The lifecycle is walked in order from pause to destroy, rather than jumping straight
            // to destroy.
            controller.pause().stop().destroy();
        }
    }

    private static WallpaperPreviewFragment openPreview(Main main) throws InterruptedException {
        // showPreviewScreen(true) is what makes Main add the preview fragment under its tag.
        GlobalEventBus.getInstance().post(OnApplyPackage.newBuilder().packageName(PACKAGE).showPreviewScreen(true).build());
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperPreviewFragment preview = (WallpaperPreviewFragment) main.getSupportFragmentManager().findFragmentByTag("WallpaperPreviewFragment");
        assertNotNull(preview);
        // the effects arrive from the server, the tabs open a second later
        ContentServerSetup.idleUntil(() -> ((RecyclerView) preview.requireView().findViewById(R.id.rvOverlayVFX)).getChildCount() > 0);
        // Runs delayed tasks past the one second after which the tabs open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return preview;
    }

    private static ShadowActivity.IntentForResult apply(Main main, WallpaperPreviewFragment preview) {
        preview.requireView().findViewById(R.id.apply_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when nothing was started, as in the premium test where apply shows a dialog
        // instead.
        return shadowOf(main).getNextStartedActivityForResult();
    }

    private static void assertPickerFor(ShadowActivity.IntentForResult started, File dir) {
        assertNotNull(started);
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, started.intent.getAction());
        // The picker's component extra names the engine that plays the wallpaper.
        ComponentName engine = started.intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals("com.privolor.livewallpaper.libgdx.LibGdxLiveWallpaper", engine.getClassName());
        // The request code the picker must be started with for its result.
        assertEquals(1234, started.requestCode);
        Context context = RuntimeEnvironment.getApplication();
        // The engine finds the wallpaper through these stored values: the folder's absolute path
        // and the short name.
        assertEquals(dir.getAbsolutePath(), WallpaperPlaybackManager.getString(context, "wallpaper_disk_path"));
        assertEquals("aurora", WallpaperPlaybackManager.getString(context, "wallpaper_shortname"));
    }

    @Test
    public void previewOfADownloadedWallpaperListsTheEffectsDownloadsTheChosenOneAndApplies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = putDownloadedWallpaper(context, "{\"type\":\"video\"}");
        Main main = launchMain();
        WallpaperPreviewFragment preview = openPreview(main);

        // the engine stand-in shows the wallpaper's preview image
        ImageView renderer = (ImageView) preview.getChildFragmentManager().findFragmentByTag("LibgdxNestableFragment").requireView();
        // The renderer fragment's view is an ImageView; its width of 9 is taken as the preview
        // image's width, showing that image is what is drawn.
        assertEquals(9, ((BitmapDrawable) renderer.getDrawable()).getBitmap().getWidth());

        // "none" first, then the server's effects of each kind
        RecyclerView overlays = preview.requireView().findViewById(R.id.rvOverlayVFX);
        RecyclerView touches = preview.requireView().findViewById(R.id.rvTouchVFX);
        // Each list is "none" plus the server's effects of that kind: two overlays and one touch
        // effect.
        assertEquals(3, overlays.getAdapter().getItemCount());
        assertEquals(2, touches.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, ((TextView) overlays.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vfx_item_none)).getVisibility());

        // choosing the snow effect (after fireflies, in the server's order) downloads its package,
        // then marks it chosen
        File snow = new File(context.getFilesDir(), "downloads/vfx/overlay/snow/config.json");
        assertFalse(snow.exists());
        // Position 0 is "none" and 1 is fireflies, so position 2 is snow.
        overlays.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Waits for both the downloaded config and the hidden progress; the holder is null while
        // the list rebinds, hence the null check.
        ContentServerSetup.idleUntil(() -> snow.exists() && overlays.findViewHolderForAdapterPosition(2) != null
                && overlays.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vfx_item_progress).getVisibility() == View.GONE);
        assertTrue(snow.exists());
        assertEquals(View.VISIBLE, overlays.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.vfx_item_frame).getVisibility());
        // The choice frame moves from "none" to snow.
        assertEquals(View.GONE, overlays.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.vfx_item_frame).getVisibility());
        // Only the chosen effect is downloaded; fireflies, never picked, has no folder.
        assertFalse(new File(context.getFilesDir(), "downloads/vfx/overlay/fireflies").exists());

        // apply keeps the choice in the wallpaper's folder and opens the system picker on the engine
        assertPickerFor(apply(main, preview), dir);
        // The choice is saved beside the wallpaper's config, where VfxSelection loads it.
        assertEquals("snow", VfxSelection.load(dir.getAbsolutePath()).overlayTitle);

        // back returns to the carousel
        main.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WallpaperPreviewFragment"));
        // The carousel fragment is still in its container after the preview is popped.
        assertNotNull(main.getSupportFragmentManager().findFragmentById(R.id.wallpapers_container));
    }

    @Test
    public void the3dFeatureAsksForAVideoAndTheAdErrorUnlocksIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // premiumFeatures in the config together with the allowed setting is what shows the
        // features list with the 3D entry.
        File dir = putDownloadedWallpaper(context, "{\"type\":\"video\",\"premiumFeatures\":true}");
        AppSettings.setAllowPremiumFeatures(context, true);
        Main main = launchMain();
        WallpaperPreviewFragment preview = openPreview(main);
        View feature3d = preview.requireView().findViewById(R.id.wp_preview_feature_3d);
        assertEquals(View.VISIBLE, preview.requireView().findViewById(R.id.wp_preview_features_list).getVisibility());

        // 3D is on and not unlocked: apply asks for the video first
        assertNull(apply(main, preview));
        UnlockWithVideoDialog dialog = (UnlockWithVideoDialog) preview.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog");
        assertNotNull(dialog);
        assertFalse(AppSettings.isPremiumFeaturesGrantFull(context));

        // the ads stand-in has no fill: the error path unlocks the features and applies
        dialog.requireDialog().findViewById(R.id.btnPositive).performClick();
        ContentServerSetup.idleUntil(() -> AppSettings.isPremiumFeaturesGrantFull(context));
        assertTrue(AppSettings.isPremiumFeaturesGrantFull(context));
        assertNull(preview.getChildFragmentManager().findFragmentByTag("UnlockWithVideoDialog"));
        // The feature's price label now reads feature_unlocked.
        assertEquals(main.getString(R.string.feature_unlocked), ((TextView) feature3d.findViewById(R.id.feature_price)).getText().toString());
        // The picker is started by the unlock itself, with no second click on apply.
        assertPickerFor(shadowOf(main).getNextStartedActivityForResult(), dir);
    }

    @Test
    public void withTheServerDownThePreviewHasNoEffectsAndStillApplies() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = putDownloadedWallpaper(context, "{\"type\":\"video\"}");
        Main main = launchMain();
        // Set after Main is launched but before the preview opens, so the preview's requests go to
        // a local address with nothing listening. commit writes the value before the post below.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit().putString("pref_key_api", "http://localhost:1/").commit();
        GlobalEventBus.getInstance().post(OnApplyPackage.newBuilder().packageName(PACKAGE).showPreviewScreen(true).build());
        shadowOf(Looper.getMainLooper()).idle();
        WallpaperPreviewFragment preview = (WallpaperPreviewFragment) main.getSupportFragmentManager().findFragmentByTag("WallpaperPreviewFragment");
        // The Main-scoped VfxViewModel; its config is set even when the request fails, so the test
        // waits for it to be initialized.
        VfxViewModel vfx = new androidx.lifecycle.ViewModelProvider(main).get(VfxViewModel.class);
        ContentServerSetup.idleUntil(() -> vfx.getVfxConfig().isInitialized());

        // A failed request leaves the config null, not an empty list.
        assertNull(vfx.getVfxConfig().getValue());
        assertEquals(View.GONE, preview.requireView().findViewById(R.id.bottom_sheet_vfx_list).getVisibility());
        assertEquals(View.GONE, preview.requireView().findViewById(R.id.effects_switcher).getVisibility());
        // Apply needs no effects and starts the picker as usual.
        assertPickerFor(apply(main, preview), dir);
    }
}
