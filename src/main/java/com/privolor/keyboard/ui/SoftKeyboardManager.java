/*
 * Tracks the soft keyboard's state in a process-wide singleton and toggles the keyboard through
 * InputMethodManager. The static helpers toggle it from any Context. The instance's init must run
 * before show, because init fetches the InputMethodManager. init also registers the instance on
 * the global event bus. From then on, KeyboardEvent actions "window.visible", "window.hiding" and
 * "window.hidden" update the state. State changes are dropped while AppState reports the activity
 * as destroyed.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.livewallpaper.util.AppState;

public class SoftKeyboardManager {

    /**
     * Created on the first getInstance call; the creation is not synchronized.
     */
    static SoftKeyboardManager instance;
    InputMethodManager inputMethodManager;
    public enum State {showing, visible, hiding, hidden}
    private State state;

    public static void showImplicitHideNotAlways(Context context) {
        Log.d("SoftKeyboardManager", "doShowImplicitHideNotAlways");
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showImplicitResultHidden(Context context) {
        Log.d("SoftKeyboardManager", "doShowImplicitResultHidden");
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.RESULT_HIDDEN);
    }

    public static SoftKeyboardManager getInstance() {
        if (instance == null) {
            instance = new SoftKeyboardManager();
        }
        return instance;
    }

    private void setState(State state) {
        // While the activity is destroyed the previous state is kept and only logged.
        if (AppState.getInstance().activityState == AppState.ActivityState.Destroyed) {
            Log.d("SoftKeyboardManager", "activity destroyed, not setting state " + state + " state remains " + this.state);
            return;
        }
        // Only a change is logged, but the state is assigned either way.
        if (this.state != state) {
            Log.d("SoftKeyboardManager", "state " + state + " activity " + AppState.getInstance().activityState);
        }
        this.state = state;
    }

    public void show() {
        FirebaseHelper.log("SoftKeyboardManager", "doShow ");
        // inputMethodManager is null until init runs.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        this.setState(State.showing);
    }

    public void init(Context context) {
        try {
            GlobalEventBus.getInstance().register(this);
        } catch (Exception ex) {
        }
        // Uses the application context, so the manager does not keep a reference to the Context
        // passed in.
        inputMethodManager = (InputMethodManager)
                context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Only resets the tracked state; the keyboard itself is not touched.
     */
    public void hide() {
        Log.d("SoftKeyboardManager", "Resetting keyboard state to hidden ");
        setState(State.hidden);
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardEvent keyboardEvent) {
        String action = keyboardEvent.action;
        switch (action) {
            case "window.visible":
                setState(State.visible);
                break;
            case "window.hiding":
                setState(State.hiding);
                break;
            case "window.hidden":
                setState(State.hidden);
                break;
            // Any other action leaves the state unchanged.
            default:
                break;
        }
    }
}
