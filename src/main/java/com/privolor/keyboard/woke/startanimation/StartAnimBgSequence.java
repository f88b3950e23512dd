/*
 * Holds background image names with their intervals, and can strip file extensions from the names.
 */
package com.privolor.keyboard.woke.startanimation;

public class StartAnimBgSequence {
    public String[] bgs;
    public float[] interval;

    /**
     * Cuts each name in place at its last dot, so "frame.png" becomes "frame" and "a.b.png"
     * becomes "a.b"; names without a dot stay as they are.
     */
    public void fixNames() {
        for (int i = 0; i < bgs.length; i++) {
            String name = bgs[i];
            int lastDot = name.lastIndexOf(".");
            if (lastDot >= 0) {
                bgs[i] = name.substring(0, lastDot);
            }
        }
    }
}
