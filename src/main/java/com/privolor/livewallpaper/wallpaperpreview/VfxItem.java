/*
 * Plain holder of one cell's state; the adapter reads its flags on each bind, so changes show only
 * after the adapter is notified.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import com.privolor.livewallpaper.data.VfxServerEffect;

/** One effect of the preview's effect lists, as VfxListAdapter shows it. */
public class VfxItem {
    public VfxServerEffect effect;
    public String iconUrl;
    public boolean selected;
    /** The effect waits for a rewarded video (VfxFileHelper.isDownloaded). */
    public boolean downloaded;
    /** The "no effect" entry at the head of the list. */
    public boolean none;
}
