/*
 * Static helpers turn an AppAttrib into a CarouselItem. toTheme reads the premium flag from the
 * wallpaper, while toCarouselItem takes it from the caller. Both send every address through
 * resolve.
 */
package xd;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.data.AppAttrib;

import live.wallpaper.widgets3d.R;

/**
 * Maps the content API's wallpapers to what the carousel shows. Preview paths are relative to the
 * CDN's live wallpaper folder unless they are full addresses; the thumbnail is the portrait
 * preview, else the preview image, and the preview the preview image, else the portrait one; the
 * name falls back to the short name. The premium badge shows
 * only when the build enables premium wallpapers (R.string.premium_wallpapers_enabled) and the
 * wallpaper is premium.
 */
public final class WallpaperItemMapper {
    private WallpaperItemMapper() {}

    /**
     * Any non-zero isPremium counts as premium, but only while the build flag allows the badge.
     */
    public static CarouselItem toCarouselItem(Context context, AppAttrib wallpaper, int isPremium) {
        // Compared with exactly "true", so any other value, including "True", turns the badge off.
        boolean premiumEnabled = "true".equals(context.getString(R.string.premium_wallpapers_enabled));
        // Each field falls back to the other: with preview_por empty and preview_img "a.png", both
        // thumbnail and preview become a.png; with both set, the thumbnail is the portrait one and
        // the preview is preview_img.
        String thumbnail = StringUtils.isEmpty(wallpaper.preview_por) ? wallpaper.preview_img : wallpaper.preview_por;
        String preview = StringUtils.isEmpty(wallpaper.preview_img) ? wallpaper.preview_por : wallpaper.preview_img;
        return new CarouselItem(wallpaper.shortname,
                StringUtils.isEmpty(wallpaper.name) ? wallpaper.shortname : wallpaper.name,
                resolve(context, thumbnail),
                resolve(context, preview),
                resolve(context, wallpaper.preview_video),
                premiumEnabled && isPremium != 0);
    }

    public static CarouselItem toTheme(Context context, AppAttrib wallpaper) {
        return toCarouselItem(context, wallpaper, wallpaper.isPremium);
    }

    private static String resolve(Context context, String path) {
        // Every path StringUtils.isEmpty accepts becomes "", the value the adapter treats as none,
        // so the item never holds a null address.
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        // A path with a scheme separator is already a full address and is kept as is.
        if (path.contains("://")) {
            return path;
        }
        // A relative path such as "fire_dragon/preview.png" is appended directly to the base
        // address, with no separator added.
        return AppSettings.getLivewallpaperUrl(context) + path;
    }
}
