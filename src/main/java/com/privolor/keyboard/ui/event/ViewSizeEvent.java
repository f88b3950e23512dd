/*
 * Carries a size callback together with a target class as one event object.
 */
package com.privolor.keyboard.ui.event;

public class ViewSizeEvent {

    public ViewSizeEvent(IOnSizeResult callback, Class targetClass) {
        this.callback = callback;
        this.targetClass = targetClass;
    }

    public IOnSizeResult callback;
    public Class targetClass;
}
