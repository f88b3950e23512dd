/*
 * Declares a RelativeLayout subclass with no behavior of its own and only a protected no-argument
 * constructor.
 */
package com.privolor.keyboard.ui.widget;

import android.widget.RelativeLayout;

public class RemoveAdsDialog extends RelativeLayout {
    protected RemoveAdsDialog() {
        super( null );
    }

}
