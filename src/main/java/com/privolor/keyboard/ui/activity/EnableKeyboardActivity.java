/*
 * Shows a dialog-style screen whose switch turns on 800 ms after every resume, so the change is
 * visible, and which fades out when OK or the background is tapped. The delayed update is an
 * RxJava subscription held in switchDisposable. It is started in onResume and disposed in onPause,
 * so the switch is only changed while the screen is in the foreground. Both close paths go through
 * animateOutAndFinish, which fades the dialog and then finishes.
 */
package com.privolor.keyboard.ui.activity;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Switch;

import com.google.android.exoplayer2.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import live.wallpaper.widgets3d.R;

public class EnableKeyboardActivity extends Activity {

    private View okButton;
    private Switch animateSwitch;
    /**
     * Holds the pending delayed switch update, and is null when none is scheduled or after onPause
     * has cleared it.
     */
    private Disposable switchDisposable;

    private View container;
    private View dialogContainer;

    private void onOkClicked(View view) {
        animateOutAndFinish();
    }

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        setContentView(R.layout.activity_enable_keyboard);

        okButton = findViewById(R.id.btnOk);
        okButton.setOnClickListener(this::onOkClicked);
        animateSwitch = findViewById(R.id.switch_to_animate);
        container = findViewById(R.id.container);
        dialogContainer = findViewById(R.id.containerDialog);
        // The background view may be absent from the layout, so the tap-to-dismiss listener is
        // attached only when it exists.
        if (container != null)
            container.setOnClickListener(view -> onBackgroundClick(this));
    }

    static void onBackgroundClick(EnableKeyboardActivity context){
        context.animateOutAndFinish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleSwitchUpdate();
    }

    @Override
    protected void onPause() {
        if (switchDisposable != null) {
            switchDisposable.dispose();
            switchDisposable = null;
        }
        super.onPause();
    }

    private void scheduleSwitchUpdate() {
        // Disposing any earlier subscription first keeps at most one delayed update pending at a
        // time.
        if (switchDisposable != null) {
            switchDisposable.dispose();
        }
        // Emits true after 800 ms on the computation scheduler and delivers it on the main thread,
        // where the switch can be changed. Any error is only logged, not rethrown.
        switchDisposable = Observable.just(true)
                .delay(800L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::setSwitchChecked, EnableKeyboardActivity::logAnimateError);
    }

    private void setSwitchChecked(Boolean checked) {
        animateSwitch.setChecked(checked);
    }

    private static void logAnimateError(Throwable error) {
        Log.d("EnableKeyboardActivity", "animateSwitch", error);
    }

    private void animateOutAndFinish() {
        // Fades the dialog to transparent over 120 ms before finishing. A cancelled animation also
        // finishes, and without a dialog view the activity finishes at once.
        if (dialogContainer != null) {
            dialogContainer.animate()
                    .alpha(0f)
                    .setDuration(120L)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            finish();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            finish();
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
            .start();
        } else {
            finish();
        }
    }
}
