/*
 * Describes a reward creature as a name, texture path, scale and icon resource, built through a
 * fluent Builder whose setters each return the builder so calls chain before build(). The one
 * predefined instance, bellCreature, is created when the class loads. createWithName logs the
 * requested name and returns that shared instance, so callers receive the same object rather than
 * a new one.
 */
package com.privolor.livewallpaper.reward;

import android.util.Log;

import live.wallpaper.widgets3d.R;

public class RewardCreature {

    public String name;
    public String texturePath;
    public float scale;
    public int iconResId;

    /**
     * Scale 0.3 and the closed-chest drawable are fixed here; because the fields are public and
     * this instance is shared, changing them affects every holder.
     */
    public static final RewardCreature bellCreature = builder().setName("bell")
            .setTexturePath("textures/rewards/bell.txt")
            .setScale(0.3f)
            .setIconResId(R.drawable.img_chestclosed).build();

    private static final RewardCreature[] allCreatures = {bellCreature};

    public static RewardCreature createWithName(String name) {

        Log.d("RewardCreature", "createWithName - " + name);

        if (bellCreature.name.equals(name)) return bellCreature;
        else {
            // Unknown names fall back to the bell creature.
            return bellCreature;
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Copies the builder's current values, so reusing a builder after build() leaves creatures
     * already built unaffected.
     */
    private RewardCreature(Builder builder) {
        name = Builder.getName(builder);
        texturePath = Builder.getTexturePath(builder);
        scale = Builder.getScale(builder);
        iconResId = Builder.getIconResId(builder);
    }

    public static final class Builder {
        private String name;
        private String texturePath;
        private float scale;
        private int iconResId;

        private Builder() {
        }

        static String getName(Builder builder) {
            return builder.name;
        }

        static String getTexturePath(Builder builder) {
            return builder.texturePath;
        }

        static float getScale(Builder builder) {
            return builder.scale;
        }

        static int getIconResId(Builder builder) {
            return builder.iconResId;
        }

        public Builder setName(String val) {
            name = val;
            return this;
        }

        public Builder setTexturePath(String val) {
            texturePath = val;
            return this;
        }

        public Builder setScale(float val) {
            scale = val;
            return this;
        }

        public Builder setIconResId(int val) {
            iconResId = val;
            return this;
        }

        public RewardCreature build() {
            return new RewardCreature(this);
        }
    }
}
