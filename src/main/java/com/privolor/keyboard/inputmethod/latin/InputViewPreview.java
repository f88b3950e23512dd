/*
 * InputView subclass whose bus registration the caller can switch off and on with unregisterBus
 * and registerBus; exceptions from the bus are ignored. Otto looks up @Subscribe methods on the
 * registered object's own class, so each handler meant to be received is redeclared here and
 * forwards to InputView. onMeasure only adds a log line before InputView's height rules.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.event.ViewSizeEvent;
import com.privolor.keyboard.ui.view.ResizeKeyboard;

public class InputViewPreview extends InputView {

    public InputViewPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * Stops bus delivery to this preview; unregistering a view that is not registered throws, and
     * the exception is swallowed.
     */
    public void unregisterBus() {
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }
    }

    /**
     * Restores delivery after unregisterBus or after onDetachedFromWindow removed the
     * registration.
     */
    public void registerBus() {
        try {
            GlobalEventBus.getBus().register(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event) {
        super.onKeyboardEvent(event);

    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("InputViewPreview", "onMeasure start ");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    @Subscribe
    public void onSizeEvent(ViewSizeEvent event) {
        super.onSizeEvent(event);
    }

    @Override
    @Subscribe
    public void onThemeChanging(AppManager.ThemeSwitch.Start event) {
        super.onThemeChanging(event);
    }

    @Override
    @Subscribe
    public void reinit(ReinitEvent event) {
        super.reinit(event);
    }

    @Override
    @Subscribe
    public void resize(ResizeKeyboard.ResizeEndEvent re) {
        super.resize(re);
    }

}
