/*
 * Immutable value that WallpaperItemMapper builds and the carousel adapter reads while binding
 * rows.
 */
package xd;

/**
 * What the carousel shows of a wallpaper: its name, the addresses of its thumbnail, its preview
 * image and its video preview (empty when it has none) and whether it wears the premium badge.
 */
public class CarouselItem {
    /**
     * Used as the display name whenever the wallpaper's own name is empty.
     */
    private final String shortname;
    private final String name;
    /**
     * When built by the mapper, the address fields are full addresses or empty strings and never
     * null; the adapter calls isEmpty on them.
     */
    private final String thumbnail;
    private final String preview;
    private final String video;
    private final boolean premium;

    /**
     * Package-private, so items are created only in this package; all values are stored unchanged.
     */
    CarouselItem(String shortname, String name, String thumbnail, String preview, String video, boolean premium) {
        this.shortname = shortname;
        this.name = name;
        this.thumbnail = thumbnail;
        this.preview = preview;
        this.video = video;
        this.premium = premium;
    }

    public String getShortname() {
        return shortname;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getPreview() {
        return preview;
    }

    public String getVideo() {
        return video;
    }

    public boolean isPremium() {
        return premium;
    }
}
