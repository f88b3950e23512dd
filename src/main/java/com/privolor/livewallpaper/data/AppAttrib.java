/*
 * Plain Gson target for one item of the content API; any field the JSON lacks stays null, or 0 for
 * isPremium.
 */
package com.privolor.livewallpaper.data;

/**
 * One item of the content API's lists (a live wallpaper, or a keyboard theme with its paired
 * wallpaper), parsed by Gson under the API's field names. Paths of previews and resources are
 * relative to the CDN unless they are full addresses.
 */
public class AppAttrib {

    /** Stands for "no item" where a lookup finds none. */
    public static final AppAttrib EMPTY = new AppAttrib();

    public String shortname;
    /** Filled on parsing (AppAttribDeserializer) from the shortname and the type. */
    public String packageName;
    public String name;
    /** The wallpaper type (e.g. "video", "unity", "camera"); empty for a keyboard theme. */
    public String lw_type;
    public String preview_img;
    public String preview_por;
    public String preview_video;
    /** The package (zip) to download, relative to the resource CDN. */
    public String resource;
    /** Non-zero for a premium item. */
    public int isPremium;
    /** The wallpaper paired with a keyboard theme. */
    public AppAttrib wallpaper;

    /** True for no item, such as an empty reward chest's wallpaper. */
    public boolean isEmpty() {
        // Null and "" both count as empty; a shortname of only spaces does not.
        return shortname == null || shortname.isEmpty();
    }

    @Override
    public String toString() {
        // Shows only the shortname, e.g. AppAttrib{ocean}.
        return "AppAttrib{" + shortname + "}";
    }
}
