/*
 * Declares an empty marker interface with no methods.
 */
package com.privolor.keyboard.ad;

public interface WaveAppAdvertisement {
}
