/*
 * Immutable bus message: completed is false when the sheet closed without finishing its work, and
 * packageName names the item it was about.
 */
package com.privolor.livewallpaper.events;

/**
 * Posted on the global bus when a download, unlock or apply sheet closes: whether its work was
 * done (downloaded, unlocked) and the package it was about.
 */
public class DialogDissmisedEvent {
    public final boolean completed;
    public final String packageName;

    public DialogDissmisedEvent(boolean completed, String packageName) {
        this.completed = completed;
        this.packageName = packageName;
    }
}
