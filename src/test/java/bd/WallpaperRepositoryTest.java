/*
 * Robolectric tests of WallpaperRepository against the local content server. They cover a
 * category's paging, the type filter, the unpublished setting, and the best list leaving out
 * installed wallpapers. Each result is also checked against what WallpaperStore keeps. The
 * expected names follow from the server's fixed data.
 */
package bd;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.livewallpaper.data.AppAttrib;
import com.privolor.livewallpaper.data.WallpaperDiskManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import jd.WallpaperStore;
import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRepositoryTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Started before each test, so the repository's requests get the server's fixed answers.
        ContentServerSetup.start(context);
    }

    /**
     * Compares by shortname, in order, so each assertion checks both membership and ordering.
     */
    private static List<String> names(List<AppAttrib> wallpapers) {
        List<String> names = new ArrayList<>();
        for (AppAttrib wallpaper : wallpapers) names.add(wallpaper.shortname);
        return names;
    }

    @Test
    public void pagesOfTheCategoryComeFromTheServerAndTheFirstIsStored() {
        WallpaperRepository repository = WallpaperRepository.getInstance();
        // Before the first fetch the store returns null, not an empty list.
        assertNull(WallpaperStore.getInstance().getWallpapers(context));

        // Page 0 with no type left out; blockingFirst waits for the first list emitted.
        List<AppAttrib> first = repository.fetchWallpapers("3d", 0, null).blockingFirst();
        assertEquals(List.of("aurora", "blue_galaxy", "fire_dragon"), names(first));
        assertEquals(1, first.get(2).isPremium);
        // The path stays relative; the repository does not add the base address.
        assertEquals("fire_dragon/preview.png", first.get(2).preview_img);
        assertEquals(names(first), names(WallpaperStore.getInstance().getWallpapers(context)));

        // The next page, then the end; later pages are not stored.
        assertEquals(List.of("neon_city", "ocean_waves"), names(repository.fetchWallpapers("3d", 1, null).blockingFirst()));
        // Past the last page the result is an empty list, not an error.
        assertEquals(List.of(), names(repository.fetchWallpapers("3d", 2, null).blockingFirst()));
        // The store still holds page 0, so fetching pages 1 and 2 did not overwrite it.
        assertEquals(names(first), names(WallpaperStore.getInstance().getWallpapers(context)));

        // A type left out, and the unpublished ones only when the setting allows them.
        assertEquals(List.of("aurora", "blue_galaxy", "neon_city"), names(repository.fetchWallpapers("3d", 0, "unity").blockingFirst()));
        // Leaving out "unity" drops fire_dragon, so page 0 pulls neon_city forward and page 1
        // starts at ocean_waves; with the setting on, unpublished_wallpaper follows it.
        AppSettings.setUnpublishedWlpsEnabled(context, true);
        assertEquals(List.of("ocean_waves", "unpublished_wallpaper"), names(repository.fetchWallpapers("3d", 1, "unity").blockingFirst()));
    }

    @Test
    public void bestWallpapersLeaveOutTheInstalledOnesAndAreStored() throws Exception {
        // Marks blue_galaxy as installed by writing a config.json into the directory
        // WallpaperDiskManager gives for it.
        File installed = WallpaperDiskManager.getAppDir(context, "downloadedThemes/", "com.privolor.livewallpaper.blue_galaxy", "blue_galaxy");
        installed.mkdirs();
        try (FileWriter config = new FileWriter(new File(installed, "config.json"))) {
            config.write("{\"type\":\"video\"}");
        }

        // null means no type is left out.
        List<AppAttrib> best = WallpaperRepository.getInstance().fetchBestWallpapers("3d", null).blockingFirst();
        // Follows the server's best order, not alphabetical order; blue_galaxy is missing because
        // it counts as installed.
        assertEquals(List.of("ocean_waves", "fire_dragon", "aurora", "neon_city"), names(best));
        assertEquals(names(best), names(WallpaperStore.getInstance().getBestWallpapers(context)));
    }
}
