package com.privolor.keyboard.ui;

/**
 * Event that is posted when the keyboard window changes state (visible, hiding, hidden).
 */
public class KeyboardEvent {
    public String action;
    /**
     * Lets subscribers tell which class an event is aimed at.
     */
    public Class targetClass;
    public KeyboardEvent(String action, Class targetClass) {
        super();
        this.action = action;
        this.targetClass = targetClass;
    }

    public static class Window {

    }

}
