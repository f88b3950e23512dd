/*
 * Gson target for one API effect, whose CDN addresses are built on demand from AppSettings.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

/**
 * A visual effect as the content API lists it (api/vfx): its title, its type ("overlay" or
 * "touch"), and its icon and package paths relative to the resource CDN. NONE stands for "no effect" at the head of the lists.
 */
public class VfxServerEffect {
    public String title;
    public String type;
    public String icon;
    public String resource;

    /**
     * Returns a new, all-null instance on each call, which isNone reports as no effect.
     */
    public static VfxServerEffect NONE() {
        return new VfxServerEffect();
    }

    public boolean isNone() {
        return title == null || title.isEmpty();
    }

    public String getTitle() {
        return title;
    }

    public String getVfxIconUrl(Context context) {
        // The CDN base and the relative path are joined as they are, with no separator added.
        return AppSettings.getResCdn(context) + icon;
    }

    public String getVfxResUrl(Context context) {
        return AppSettings.getResCdn(context) + resource;
    }
}
