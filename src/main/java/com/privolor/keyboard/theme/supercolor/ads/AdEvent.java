/*
 * Lists the user actions on a shown ad that loaders publish. OPEN is emitted when the ad is
 * opened.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * User events on a shown ad; OPEN is sent when the user opens (clicks) it.
 */
public enum AdEvent {
    OPEN
}
