/*
 * Runs Main against the content server to check the wallpaper carousel: paging when the last item
 * is reached, the unlock button and the hidden ad slot, and the premium dialog for a premium
 * wallpaper. Without any activity, it also checks WallpaperItemMapper's URL, name and premium
 * rules and PaletteExtractor's colour choice. launchMain starts the server, builds Main and waits
 * for the first page; settle runs a fixed number of looper rounds where there is no condition to
 * wait on. The asserted names and counts come from the server's content: three items first, five
 * after the next page, and no more after that.
 */
package xd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privolor.keyboard.theme.supercolor.Main;
import com.privolor.keyboard.theme.supercolor.MainControllers;
import com.privolor.livewallpaper.data.AppAttrib;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import kd.PaletteExtractor;
import live.wallpaper.widgets3d.R;
import se.ColorPalette;
import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCarouselTest {

    /**
     * The condition counts its own calls and is checked before each round, so it turns true on the
     * 13th check and exactly 12 rounds run, 600 ms of looper time; the one-element array is there
     * because a lambda can only capture effectively final locals.
     */
    private static void settle() throws InterruptedException {
        int[] rounds = {0};
        ContentServerSetup.idleUntil(() -> ++rounds[0] > 12);
    }

    /**
     * The server is started before Main is built, so Main's first requests go to it; the wait ends
     * once the adapter has any item, or at idleUntil's limit, after which the callers' asserts
     * fail.
     */
    private static Main launchMain() throws Exception {
        ContentServerSetup.start(RuntimeEnvironment.getApplication());
        Main main = MainControllers.setup().get();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        ContentServerSetup.idleUntil(() -> carousel.getAdapter().getItemCount() > 0);
        return main;
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position that is not laid out, so callers
     * scroll and idle first, or this throws NullPointerException.
     */
    private static String nameAt(DiscreteScrollView carousel, int position) {
        View item = carousel.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) item.findViewById(R.id.carousel_name)).getText().toString();
    }

    @Test
    public void mainListsTheServersWallpapersAndPagesInMoreAtTheEnd() throws Exception {
        Main main = launchMain();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        assertEquals(3, carousel.getAdapter().getItemCount());
        assertEquals(0, carousel.getCurrentItem());
        assertEquals("Aurora", nameAt(carousel, 0));
        TextView download = main.findViewById(R.id.wallpaper_download);
        assertEquals(View.VISIBLE, download.getVisibility());
        assertEquals(main.getString(R.string.unlock), download.getText().toString());
        // No ad to give: the slot stays hidden.
        assertTrue(main.findViewById(R.id.wallpaper_native_ad_container).getVisibility() != View.VISIBLE);

        // Reaching the last item asks for the next page; past the end nothing more comes.
        carousel.scrollToPosition(2);
        // Position 2 is the last of the first page, so reaching it loads the second page and the
        // count becomes 5.
        ContentServerSetup.idleUntil(() -> carousel.getAdapter().getItemCount() == 5);
        assertEquals(5, carousel.getAdapter().getItemCount());
        // The current item stays at 2 after the append, so adding the page does not move the
        // carousel.
        assertEquals(2, carousel.getCurrentItem());
        assertEquals("Fire dragon", nameAt(carousel, 2));
        carousel.scrollToPosition(4);
        // There is no count to wait for when nothing should arrive, so a fixed settle gives a
        // further page request time to answer before the count is checked to still be 5.
        settle();
        assertEquals(5, carousel.getAdapter().getItemCount());
        assertEquals("Ocean waves", nameAt(carousel, 4));
    }

    @Test
    public void premiumWallpaperOpensThePremiumDialogAndNoDownloadSheet() throws Exception {
        Main main = launchMain();
        DiscreteScrollView carousel = main.findViewById(R.id.carousel);
        // The carousel fragment sits in wallpapers_container; the premium dialog is looked up in
        // its child fragment manager, while the download sheet is looked up in the activity's.
        Fragment carouselFragment = main.getSupportFragmentManager().findFragmentById(R.id.wallpapers_container);

        // A premium one opens the premium dialog while the build enables premium wallpapers, and
        // no download sheet.
        carousel.scrollToPosition(2);
        // Waiting until getCurrentItem is 2 makes sure the download click below is made while the
        // third, premium item is current.
        ContentServerSetup.idleUntil(() -> carousel.getCurrentItem() == 2);
        View third = carousel.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(View.VISIBLE, third.findViewById(R.id.carousel_premium).getVisibility());
        main.findViewById(R.id.wallpaper_download).performClick();
        settle();
        assertNotNull(carouselFragment.getChildFragmentManager().findFragmentByTag("PremiumWallpaperDialog"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DownloadThemeDialogBSD"));
    }

    @Test
    public void mapperAndPremiumGateRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Expected base for relative paths: the server's URL plus "livewallpaper/".
        String cdn = ContentServerSetup.start(context) + "livewallpaper/";
        AppAttrib wallpaper = new AppAttrib();
        wallpaper.shortname = "neon";
        wallpaper.preview_img = "neon/img.png";
        wallpaper.preview_video = "https://video.example/neon.mp4";

        // Relative paths go under the CDN's wallpaper folder, full addresses stay; the name falls
        // back to the short name; no premium badge for a free wallpaper.
        CarouselItem item = WallpaperItemMapper.toCarouselItem(context, wallpaper, 0);
        assertEquals(cdn + "neon/img.png", item.getThumbnail());
        assertEquals(cdn + "neon/img.png", item.getPreview());
        assertEquals("https://video.example/neon.mp4", item.getVideo());
        assertEquals("neon", item.getName());
        assertFalse(item.isPremium());

        // The portrait image is the thumbnail, the preview image the preview; a missing video is
        // empty; premium shows while enabled.
        wallpaper.preview_por = "neon/por.png";
        wallpaper.preview_video = null;
        wallpaper.name = "Neon";
        wallpaper.isPremium = 1;
        // The premium asserts below hold only while this resource is "true".
        assertEquals("true", context.getString(R.string.premium_wallpapers_enabled));
        CarouselItem premium = WallpaperItemMapper.toTheme(context, wallpaper);
        assertEquals(cdn + "neon/por.png", premium.getThumbnail());
        assertEquals(cdn + "neon/img.png", premium.getPreview());
        assertEquals("", premium.getVideo());
        assertEquals("Neon", premium.getName());
        assertTrue(premium.isPremium());
        // The same premium wallpaper gives isPremium false through toCarouselItem with 0, unlike
        // toTheme above.
        assertFalse(WallpaperItemMapper.toCarouselItem(context, wallpaper, 0).isPremium());

        // The ad's palette: the vivid colour is primary, the most frequent secondary, and an image
        // without vivid colours has no primary.
        Bitmap thumb = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        thumb.eraseColor(Color.GRAY);
        for (int x = 0; x < 3; x++) thumb.setPixel(x, 0, Color.RED);
        ColorPalette palette = PaletteExtractor.extract(thumb, Color.GREEN);
        assertEquals(Color.RED, palette.getPrimaryPalette().getColor());
        assertEquals(Color.GRAY, palette.getSecondaryPalette().getColor());
        assertEquals(Color.GREEN, palette.getFallbackPalette().getColor());
        // All grey again: with no vivid colour, getPrimaryPalette gives null instead of falling
        // back to another colour.
        thumb.eraseColor(Color.GRAY);
        assertNull(PaletteExtractor.extract(thumb, Color.GREEN).getPrimaryPalette());
    }
}
