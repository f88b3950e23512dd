/*
 * Holds state that survives Main's recreation and is shared with whatever obtains the same
 * activity-scoped instance. A one-shot screen request is delivered once per request. Two flags,
 * apply pending and popup visible, start false and are read as plain booleans. All setters use
 * LiveData.setValue, so they must be called on the main thread.
 */
package com.privolor.keyboard.theme.supercolor;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.privolor.keyboard.theme.utils.SingleLiveEvent;

/**
 * State that Main shares with its sheets: the screen that a sheet asks Main to open, and whether
 * an apply is pending or an exit popup is showing.
 */
public class MainViewModel extends ViewModel {

    public enum Screen { SETTINGS, HELP }

    // One delivery per request, so a re-created Main does not open the screen again.
    private final MutableLiveData<Screen> openScreen = new SingleLiveEvent<>();
    /**
     * Start at false, so the getters return false until something sets them.
     */
    private final MutableLiveData<Boolean> applyPending = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> popupVisible = new MutableLiveData<>(false);

    public void openSettings() {
        openScreen.setValue(Screen.SETTINGS);
    }

    public void openHelp() {
        openScreen.setValue(Screen.HELP);
    }

    public LiveData<Screen> getOpenScreen() {
        return openScreen;
    }

    public void setApplyPending(boolean pending) {
        applyPending.setValue(pending);
    }

    public void setPopupVisible(boolean visible) {
        popupVisible.setValue(visible);
    }

    public boolean isApplyPending() {
        // Boolean.TRUE.equals also turns a null value into false.
        return Boolean.TRUE.equals(applyPending.getValue());
    }

    public boolean isPopupVisible() {
        return Boolean.TRUE.equals(popupVisible.getValue());
    }
}
