/*
 * Lists the life-cycle steps, from creation through loading, ready or error, opening, impression,
 * click and close, that the loaders publish for an ad.
 */
package com.privolor.keyboard.theme.supercolor.ads;

/**
 * Life-cycle states the loaders publish for a full-screen or native ad.
 */
public enum AdStatus {
    CREATED,
    LOADING,
    READY,
    ERROR,
    OPENED,
    IMPRESSION,
    CLICK,
    CLOSED
}
