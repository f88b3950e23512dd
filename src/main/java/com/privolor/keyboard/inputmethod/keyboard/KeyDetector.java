/*
 * Maps a point in view coordinates to a key. It adds the integer corrections set with the keyboard
 * and rejects points outside the keyboard's occupied area. It then scans every key that is not a
 * spacer for the smallest squared edge distance, so a point inside a key, at distance 0, picks
 * that key. setKeyboard must be called before detection, or every lookup gives null.
 */
package com.privolor.keyboard.inputmethod.keyboard;

/**
 * Finds the key under a touch point of a keyboard view.
 */
public class KeyDetector {
    private final int mKeyHysteresisDistanceSquared;
    private final float mVerticalCorrection;
    private Keyboard mKeyboard;
    private int mCorrectionX;
    private int mCorrectionY;

    public KeyDetector(final float keyHysteresisDistance, final float verticalCorrection) {
        // The distance is squared once, so callers compare squared distances without a root; the
        // cast truncates, so 10.5 gives 110.
        mKeyHysteresisDistanceSquared = (int) (keyHysteresisDistance * keyHysteresisDistance);
        mVerticalCorrection = verticalCorrection;
    }

    /** The corrections map view coordinates to keyboard coordinates (the negated padding). */
    public void setKeyboard(final Keyboard keyboard, final float correctionX, final float correctionY) {
        mKeyboard = keyboard;
        mCorrectionX = (int) correctionX;
        // The cast truncates toward zero, so -12.7 becomes -12.
        mCorrectionY = (int) correctionY;
    }

    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    public int getKeyHysteresisDistanceSquared() {
        return mKeyHysteresisDistanceSquared;
    }

    public int getTouchX(final int x) {
        return x + mCorrectionX;
    }

    public int getTouchY(final int y) {
        return y + mCorrectionY;
    }

    /**
     * The key the point is on; between keys (in a gap) the nearest key. Null off the keyboard or
     * when no keyboard is set.
     */
    public Key detectHitKey(final int x, final int y) {
        if (mKeyboard == null) {
            return null;
        }
        final int touchX = getTouchX(x);
        final int touchY = getTouchY(y);
        // Points left of or above the keyboard, or at or past its occupied width or height, match
        // no key.
        if (touchX < 0 || touchY < 0 || touchX >= mKeyboard.mOccupiedWidth || touchY >= mKeyboard.mOccupiedHeight) {
            return null;
        }
        Key nearest = null;
        int nearestDistance = Integer.MAX_VALUE;
        for (final Key key : mKeyboard.getKeys()) {
            if (key.isSpacer()) {
                continue;
            }
            final int distance = key.squaredDistanceToEdge(touchX, touchY);
            // The comparison is strict, so on a tie the key that comes first in getKeys wins.
            if (distance < nearestDistance) {
                nearest = key;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
