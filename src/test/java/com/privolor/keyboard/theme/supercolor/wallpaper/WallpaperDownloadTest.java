/*
 * Tests live-wallpaper packages from Main's carousel to disk and back to apply. setUp starts
 * ContentServerSetup and registers a listener that records apply, downloaded and dismissed events
 * from GlobalEventBus into one list, which eventsOf filters by type. The tests cover downloading
 * from the carousel, unlocking a package that was downloaded before, a 404 that ends in the error
 * state, and a second request during a download being flagged as a duplicate. DownloadStateHandler
 * callbacks expose the service's status bundles, and idleUntil waits on them or on the events.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.keyboard.theme.supercolor.callscreen.MultiprocessPreferences;
import com.privolor.keyboard.theme.supercolor.settings.ThemeSettings;
import com.privolor.livewallpaper.data.LiveWallpaper;
import com.privolor.livewallpaper.data.WallpaperDiskManager;
import com.privolor.livewallpaper.events.DialogDissmisedEvent;
import com.privolor.livewallpaper.events.NewThemeDownloaded;
import com.privolor.livewallpaper.events.OnApplyPackage;
import com.privolor.livewallpaper.inappcontent.DownloadPackageService;
import com.squareup.otto.Subscribe;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;
import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDownloadTest {
    private static final String AURORA = "com.privolor.livewallpaper.aurora";

    /**
     * Every event from the listener lands here in arrival order; tearDown unregisters the listener
     * so later tests do not add to it.
     */
    private final List<Object> events = new ArrayList<>();
    private final Object listener = new Object() {
        @Subscribe
        public void onApply(OnApplyPackage event) {
            events.add(event);
        }

        @Subscribe
        public void onDownloaded(NewThemeDownloaded event) {
            events.add(event);
        }

        @Subscribe
        public void onDismissed(DialogDissmisedEvent event) {
            events.add(event);
        }
    };
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server starts before Main is built, since the carousel fetches its list during
        // setup.
        ContentServerSetup.start(context);
        GlobalEventBus.register(listener);
    }

    @After
    public void tearDown() {
        GlobalEventBus.unregister(listener);
    }

    private Main launchMain() throws Exception {
        Main main = MainControllers.setup().get();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        // Main is ready only once the carousel has items and sits on the first, which is aurora in
        // every test below.
        ContentServerSetup.idleUntil(() -> carousel.getAdapter().getItemCount() > 0 && carousel.getCurrentItem() == 0);
        return main;
    }

    private <T> List<T> eventsOf(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object each : events) {
            if (type.isInstance(each)) found.add(type.cast(each));
        }
        return found;
    }

    private File auroraDir() {
        // The folder the disk manager uses for the package, under "downloadedThemes/"; tests check
        // what is, or is not, inside it.
        return WallpaperDiskManager.getAppDir(context, "downloadedThemes/", AURORA, "aurora");
    }

    @Test
    public void carouselDownloadUnpacksThePackageAndTurnsTheButtonToApply() throws Exception {
        Main main = launchMain();
        TextView button = main.findViewById(R.id.wallpaper_download);
        // Before any download the carousel button offers to unlock.
        assertEquals(main.getString(R.string.unlock), button.getText().toString());

        button.performClick();
        // NewThemeDownloaded is posted once the package is unpacked, so waiting on it waits for
        // the whole download.
        ContentServerSetup.idleUntil(() -> !eventsOf(NewThemeDownloaded.class).isEmpty());
        // The sheet is found by the tag "DownloadThemeDialogBSD", not by its class name.
        DownloadThemeDialogWithAdBSD sheet = (DownloadThemeDialogWithAdBSD) main.getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogBSD");
        View sheetView = sheet.getView();
        assertEquals("100%", ((TextView) sheetView.findViewById(R.id.percentage)).getText().toString());
        assertEquals(main.getString(R.string.download_complete), ((TextView) sheetView.findViewById(R.id.downloadingTheme)).getText().toString());
        assertEquals(View.VISIBLE, sheetView.findViewById(R.id.applyTv).getVisibility());
        assertEquals(AURORA, eventsOf(NewThemeDownloaded.class).get(0).packageName);

        // The package's files are where the disk manager and the carousel read them.
        assertTrue(WallpaperDiskManager.appResourcesExist(context, AURORA, "aurora"));
        LiveWallpaper wallpaper = new LiveWallpaper();
        // Reading the folder as a LiveWallpaper checks that the unpacked files form a non-Unity
        // wallpaper with a preview image.
        wallpaper.init(auroraDir());
        assertFalse(wallpaper.isTypeUnity());
        assertTrue(wallpaper.getPreviewImageFile().length() > 0);

        // Closing after success posts a dismissal marked completed, and the carousel button then
        // reads apply.
        sheetView.findViewById(R.id.close).performClick();
        ContentServerSetup.idleUntil(() -> !eventsOf(DialogDissmisedEvent.class).isEmpty());
        assertTrue(eventsOf(DialogDissmisedEvent.class).get(0).completed);
        assertEquals(main.getString(R.string.apply), button.getText().toString());

        // Now the button applies the wallpaper.
        button.performClick();
        ContentServerSetup.idleUntil(() -> !eventsOf(OnApplyPackage.class).isEmpty());
        assertEquals(AURORA, eventsOf(OnApplyPackage.class).get(0).packageName);
    }

    @Test
    public void firstApplyOfADownloadedWallpaperGoesThroughTheUnlockSheet() throws Exception {
        // The package came down before (through the app's downloader), but no wallpaper was
        // chosen from the carousel yet.
        String[] status = {null};
        // The handler is kept only for its callback, which copies each package_status it receives
        // into the array.
        new DownloadPackageService.DownloadStateHandler(context, AURORA, (Bundle data) -> status[0] = data.getString("package_status"));
        // Downloads aurora directly into the wallpapers folder, so the package is on disk before
        // Main starts.
        DownloadPackageService.doStartDownloadWithFullUrl(context, AURORA,
                com.privolor.keyboard.theme.supercolor.settings.AppSettings.getResCdn(context) + "aurora.zip",
                WallpaperDiskManager.getWallpapersDir(context).getAbsolutePath(), null);
        ContentServerSetup.idleUntil(() -> "zip_success".equals(status[0]));
        assertEquals("zip_success", status[0]);

        Main main = launchMain();
        main.findViewById(R.id.wallpaper_download).performClick();
        // Even with the files on disk, a first apply opens the unlock sheet tagged
        // "WallpapersCarousel".
        ContentServerSetup.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("WallpapersCarousel") != null);
        UnlockWallpaperBSD unlock = (UnlockWallpaperBSD) main.getSupportFragmentManager().findFragmentByTag("WallpapersCarousel");
        TextView cta = unlock.getView().findViewById(R.id.cta);
        assertEquals(main.getString(R.string.ok), cta.getText().toString());
        assertFalse(ThemeSettings.isLwUnlocked(context, AURORA));

        // The rewarded ad answers no fill: the sheet unlocks and offers to apply.
        cta.performClick();
        ContentServerSetup.idleUntil(() -> ThemeSettings.isLwUnlocked(context, AURORA));
        assertTrue(ThemeSettings.isLwUnlocked(context, AURORA));
        assertEquals(main.getString(R.string.apply), cta.getText().toString());
        assertTrue(eventsOf(OnApplyPackage.class).isEmpty());

        // The button now opens the apply sheet, and only its own button posts OnApplyPackage.
        cta.performClick();
        ContentServerSetup.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("ApplyLwBSD") != null);
        Fragment apply = main.getSupportFragmentManager().findFragmentByTag("ApplyLwBSD");
        apply.getView().findViewById(R.id.apply_wallpaper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AURORA, eventsOf(OnApplyPackage.class).get(0).packageName);
    }

    @Test
    public void missingPackageEndsInTheErrorStateWithNothingOnDisk() throws Exception {
        String[] status = {null};
        new DownloadPackageService.DownloadStateHandler(context, AURORA, (Bundle data) -> status[0] = data.getString("package_status"));
        Main main = launchMain();
        // A resource CDN with no package folders: every package answers 404.
        MultiprocessPreferences.getDefaultSharedPreferences(context).edit()
                .putString("pref_key_res_cdn", ContentServerSetup.start(context) + "api/missing/").commit();
        TextView button = main.findViewById(R.id.wallpaper_download);

        button.performClick();
        ContentServerSetup.idleUntil(() -> "download_error".equals(status[0]));
        assertEquals("download_error", status[0]);
        DownloadThemeDialogWithAdBSD sheet = (DownloadThemeDialogWithAdBSD) main.getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogBSD");
        // On error the header keeps its downloading text and the apply button stays hidden.
        assertEquals(main.getString(R.string.downloading_wallpaper), ((TextView) sheet.getView().findViewById(R.id.downloadingTheme)).getText().toString());
        assertEquals(View.GONE, sheet.getView().findViewById(R.id.applyTv).getVisibility());
        assertTrue(eventsOf(NewThemeDownloaded.class).isEmpty());
        // No folder may be left behind by the failed download.
        assertFalse(auroraDir().exists());

        sheet.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing after a failure posts a dismissal not marked completed, and the button goes back
        // to unlock with no unlock sheet opened.
        assertFalse(eventsOf(DialogDissmisedEvent.class).get(0).completed);
        assertEquals(main.getString(R.string.unlock), button.getText().toString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("WallpapersCarousel"));
    }

    @Test
    public void secondRequestDuringADownloadIsADuplicate() throws Exception {
        List<Bundle> statuses = new ArrayList<>();
        new DownloadPackageService.DownloadStateHandler(context, AURORA, statuses::add);
        String url = com.privolor.keyboard.theme.supercolor.settings.AppSettings.getResCdn(context) + "aurora.zip";
        String dir = WallpaperDiskManager.getWallpapersDir(context).getAbsolutePath();
        // Two requests for the same package and URL, back to back, before the first can finish.
        DownloadPackageService.doStartDownloadWithFullUrl(context, AURORA, url, dir, null);
        DownloadPackageService.doStartDownloadWithFullUrl(context, AURORA, url, dir, null);
        ContentServerSetup.idleUntil(() -> statuses.stream().anyMatch(s -> "zip_success".equals(s.getString("package_status"))));
        // The first status is the real start; the second reports download_started with the
        // duplicate flag set, and the package still ends unpacked once.
        assertFalse(statuses.get(0).getBoolean("package_duplicate"));
        assertEquals("download_started", statuses.get(1).getString("package_status"));
        assertTrue(statuses.get(1).getBoolean("package_duplicate"));
        assertTrue(WallpaperDiskManager.appResourcesExist(context, AURORA, "aurora"));
    }
}
