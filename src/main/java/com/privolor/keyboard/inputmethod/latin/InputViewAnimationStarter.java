/*
 * Runnable that starts the AnimationDrawable background of inputView.animationView if it is not
 * already running. inputView must be assigned before run(), or the first check throws a
 * NullPointerException. Each failure case stops the run without starting anything and is reported
 * through FirebaseHelper.logException: no view, no background, or a background that is not an
 * animation.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.graphics.drawable.AnimationDrawable;

import com.privolor.keyboard.theme.utils.FirebaseHelper;

class InputViewAnimationStarter implements Runnable {
    /**
     * Left unassigned by this class; whoever schedules the runnable sets it first.
     */
    InputView inputView;

    @Override
    public void run() {
        if (inputView.animationView == null) {
            FirebaseHelper.logException(new RuntimeException("Can't start animation: null animationView "));
            return;
        }
        if (inputView.animationView.getBackground() == null) {
            FirebaseHelper.logException(new RuntimeException("Can't start animation: no background set"));
            return;
        }
        if (!(inputView.animationView.getBackground() instanceof AnimationDrawable)) {
            FirebaseHelper.logException(new RuntimeException("Can't start animation: not an animation " + inputView.animationView.getBackground().getClass().getSimpleName()));
            return;
        }
        AnimationDrawable anim = (AnimationDrawable) inputView.animationView.getBackground();
        FirebaseHelper.log(InputView.TAG, "doStartPngAnimation() anim is running " + anim.isRunning());
        if (!anim.isRunning()) {
            anim.start();
            FirebaseHelper.log(InputView.TAG, "AnimationDrawable.start()");
        }

    }
}
