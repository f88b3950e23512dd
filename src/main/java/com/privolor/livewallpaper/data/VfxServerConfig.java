/*
 * Holds the API's effect list and filters it by type on each call, keeping the list's order.
 */
package com.privolor.livewallpaper.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The effects the content API offers (api/vfx), split into the overlay effects and the touch
 * effects. Each getter returns a new list that the caller may change.
 */
public class VfxServerConfig {
    private final List<VfxServerEffect> effects;

    public VfxServerConfig(List<VfxServerEffect> effects) {
        // The list is kept as passed, not copied, so later changes to it show in the next filter.
        this.effects = effects;
    }

    public List<VfxServerEffect> getOverlayVfxEffects() {
        return ofType("overlay");
    }

    public List<VfxServerEffect> getTouchVfxEffects() {
        return ofType("touch");
    }

    private List<VfxServerEffect> ofType(String type) {
        List<VfxServerEffect> result = new ArrayList<>();
        for (VfxServerEffect effect : effects) {
            // An exact, case-sensitive match: an effect with a null or other type appears in
            // neither list.
            if (type.equals(effect.type)) {
                result.add(effect);
            }
        }
        return result;
    }
}
