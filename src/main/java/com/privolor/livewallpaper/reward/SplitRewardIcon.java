/*
 * Binds each reward icon to its creature; getCurrent always returns BELL, the only constant, so a
 * new user's creature is always the bell creature.
 */
package com.privolor.livewallpaper.reward;

/**
 * The reward icons that the reward popup can be split between, each with its creature; the
 * current one is the icon a new user's creature is taken from. The bell is the only creature.
 */
public enum SplitRewardIcon {
    BELL(RewardCreature.bellCreature);

    public final RewardCreature rewardCreature;

    SplitRewardIcon(RewardCreature rewardCreature) {
        this.rewardCreature = rewardCreature;
    }

    public static SplitRewardIcon getCurrent() {
        return BELL;
    }
}
