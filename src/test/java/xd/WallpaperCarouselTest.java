package xd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.privolor.livewallpaper.data.AppAttrib;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bd.WallpaperRepository;
import kd.PaletteExtractor;
import live.wallpaper.widgets3d.R;
import se.ColorPalette;
import server.ContentServerSetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WallpaperCarouselTest {

    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void carouselShowsTheServersWallpapersWithTheirThumbnailsAndReportsTheCentredOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String server = ContentServerSetup.start(activity);
        List<CarouselItem> items = new ArrayList<>();
        for (AppAttrib wallpaper : WallpaperRepository.getInstance().fetchWallpapers("3d", 0, null).blockingFirst()) {
            items.add(WallpaperItemMapper.toCarouselItem(activity, wallpaper, wallpaper.isPremium));
        }
        Map<Integer, ResourceLoadedState> states = new HashMap<>();
        List<Integer> centred = new ArrayList<>();
        DiscreteScrollView carousel = new DiscreteScrollView(activity);
        carousel.setAdapter(new WallpaperCarouselAdapter(activity, R.layout.item_videocarousel_theme, null, false, states::put));
        carousel.addOnItemChangedListener((holder, position) -> centred.add(position));
        activity.setContentView(carousel);
        ((WallpaperCarouselAdapter) carousel.getAdapter()).setItems(items);
        idleUntil(() -> states.get(0) != null);

        assertEquals(server + "livewallpaper/aurora/preview.png", items.get(0).getThumbnail());
        assertEquals(ResourceLoadedState.Loaded, states.get(0));
        assertEquals(List.of(0), centred);
        View first = carousel.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Aurora", ((TextView) first.findViewById(R.id.carousel_name)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.carousel_premium).getVisibility());

        carousel.scrollToPosition(2);
        idleUntil(() -> centred.size() == 2 && states.get(2) != null);
        assertEquals(List.of(0, 2), centred);
        View third = carousel.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Fire dragon", ((TextView) third.findViewById(R.id.carousel_name)).getText().toString());
        assertEquals(View.VISIBLE, third.findViewById(R.id.carousel_premium).getVisibility());
        assertEquals(ResourceLoadedState.Loaded, states.get(2));
    }

    @Test
    public void mapperAndPremiumGateRules() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        assertEquals("true", context.getString(R.string.premium_wallpapers_enabled));
        CarouselItem premium = WallpaperItemMapper.toTheme(context, wallpaper);
        assertEquals(cdn + "neon/por.png", premium.getThumbnail());
        assertEquals(cdn + "neon/img.png", premium.getPreview());
        assertEquals("", premium.getVideo());
        assertEquals("Neon", premium.getName());
        assertTrue(premium.isPremium());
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
        thumb.eraseColor(Color.GRAY);
        assertNull(PaletteExtractor.extract(thumb, Color.GREEN).getPrimaryPalette());
    }
}
