/*
 * Event posted on the global bus when an AdmobAds native ad finishes loading.
 */
package com.privolor.keyboard.ad;

public class BannerAdEvent {
    public final Type type;

    public BannerAdEvent(Type type) {
        this.type = type;
    }

    public enum Type {
        Loaded;
    }
}
