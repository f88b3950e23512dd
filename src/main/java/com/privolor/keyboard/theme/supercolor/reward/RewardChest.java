/*
 * A plain mutable record with public fields and no logic; the flags are independent booleans, so
 * keeping them consistent is left to the code that sets them, such as
 * RewardsViewModel.claimReward.
 */
package com.privolor.keyboard.theme.supercolor.reward;

import com.privolor.livewallpaper.data.AppAttrib;

/**
 * One daily reward chest, stored as JSON in the settings (AppSettings setRewardItems /
 * getRewardItems). Times are in milliseconds; zero means not set yet.
 */
public class RewardChest {
    /** A chest with nothing in it, used to fill the grid. */
    public static final RewardChest EMPTY = new RewardChest();

    /** The item the chest holds. */
    public AppAttrib item;
    public long unlockTime;
    /**
     * Epoch milliseconds, as claimReward stores System.currentTimeMillis() here.
     */
    public long claimTime;
    public boolean unlocked;
    public boolean claimed;
    /** Unlocks the chest whatever its times. */
    public boolean forceUnlocked;
    public boolean opened;
    public boolean rewarded;
    /** The user already has the item. */
    public boolean owned;
}
