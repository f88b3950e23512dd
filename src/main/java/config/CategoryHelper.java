/*
 * Gives constant answers about the app's content category and its store links. getCategory and
 * getDefaultShortName both return CATEGORY, so changing that constant changes both.
 */
package config;

/**
 * The content category of this app (the wallpapers of the "3d" category): the content API is asked
 * for it as the shortname of its lists.
 */
public final class CategoryHelper {
    static final String CATEGORY = "3d";

    private CategoryHelper() {}

    public static String getCategory() {
        return CATEGORY;
    }

    /** The category's own short name, which the content API takes as its shortname. */
    public static String getDefaultShortName() {
        return CATEGORY;
    }

    /** The referrer's utm_source of the store links: this app's id. */
    public static String getUtmSource() {
        return "live.wallpaper.widgets3d";
    }
}
