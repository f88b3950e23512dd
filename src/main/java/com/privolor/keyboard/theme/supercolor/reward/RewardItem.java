package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One reward chest of the chests screen, stored as JSON in the settings (ThemeSettings
 * saveRewardItems / getRewardItems). Times are in milliseconds; zero means not set yet.
 */
public class RewardItem {
    /** The wallpaper the chest holds. */
    public AppAttrib wallpaper;
    public long unlockTime;
    public long claimTime;
    public boolean unlocked;
    public boolean claimed;
    /** Unlocks the chest whatever its times. */
    public boolean forceUnlocked;
}
