/*
 * Adds a background image sequence, read from the JSON key "bg_sequence", to the key animation
 * group it extends.
 */
package com.privolor.keyboard.woke.startanimation;

import com.google.gson.annotations.SerializedName;
import com.privolor.keyboard.woke.KeyAnimGroup;

public class StartAnim extends KeyAnimGroup {

    @SerializedName("bg_sequence")
    public StartAnimBgSequence bgSequence;
}
