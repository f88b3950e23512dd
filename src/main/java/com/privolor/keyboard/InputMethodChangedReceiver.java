/*
 * Broadcast receiver that forwards only the input method changed action to GlobalEventBus as a new
 * event; every other action is ignored.
 */
package com.privolor.keyboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.utils.ActivationStep;

/**
 * Turns the system's input method change broadcast into an ActivationStep.InputMethodChanged on the
 * app's bus, where the activation sheet checks whether this keyboard became the active one.
 */
public class InputMethodChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling equals on the constant avoids a null check when the intent has no action.
        if (Intent.ACTION_INPUT_METHOD_CHANGED.equals(intent.getAction())) {
            GlobalEventBus.post(new ActivationStep.InputMethodChanged());
        }
    }
}
