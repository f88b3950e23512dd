/*
 * Parses the theme's woke_config JSON with Gson into a temporary instance and copies its effect
 * name and three animation groups onto this one, so a reload replaces all four fields together.
 */
package com.privolor.keyboard.woke;

import com.google.gson.Gson;
import com.privolor.keyboard.woke.startanimation.StartAnim;

/**
 * The theme's woke_config: the effect name and the start, press and idle animations.
 */
public class WokeConfig extends LoadedFromJson {
    public String effectName;
    public StartAnim start;
    public KeyAnimGroup press;
    public KeyAnimGroup idle;

    /** Resource names have no extension, so a packaged theme's background names lose theirs. */
    @Override
    public void loadFromJson(final String src, final String packageName, final boolean fromFile) {
        final WokeConfig read = new Gson().fromJson(src, WokeConfig.class);
        // Gson returns null for empty input; the fields then keep their previous values.
        if (read == null) {
            return;
        }
        effectName = read.effectName;
        start = read.start;
        press = read.press;
        idle = read.idle;
        // Only a packaged theme whose start animation has a background list is renamed; themes
        // from files keep their names.
        if (!fromFile && start != null && start.bgSequence != null && start.bgSequence.bgs != null) {
            start.bgSequence.fixNames();
        }
    }
}
