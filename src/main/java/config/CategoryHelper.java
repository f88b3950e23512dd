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
}
