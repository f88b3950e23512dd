/*
 * Declares an empty class with an empty nested Constants class.
 */
package com.privolor.keyboard.ad;

public class WaveInterstitials {


    public static class Constants {
    }
}
