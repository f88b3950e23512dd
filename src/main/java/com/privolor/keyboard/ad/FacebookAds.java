/*
 * Empty type with no members; AdManager exposes it through getFacebookAds.
 */
package com.privolor.keyboard.ad;

public class FacebookAds {
}
