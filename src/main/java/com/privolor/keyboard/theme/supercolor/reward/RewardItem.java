package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One reward chest of the chests screen, stored as JSON in the settings (ThemeSettings
 * saveRewardItems / getRewardItems): a RewardChest (its times and flags) whose prize this screen
 * reads as its wallpaper.
 */
public class RewardItem extends RewardChest {
    /** The wallpaper the chest holds. */
    public AppAttrib wallpaper;
}
