/*
 * Shows at most one of three inflated child buttons, chosen by an integer status. updateVisuals
 * makes the matching button visible and removes the others from layout. The buttons are looked up
 * when inflation finishes, so a status set before then is kept in the field and applied at that
 * point.
 */
package com.privolor.keyboard.inputmethod.dictionarypack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import live.wallpaper.widgets3d.R;

/**
 * The action button of a word list row: install, cancel or delete, one at a time, or none.
 */
public class ButtonSwitcher extends FrameLayout {
    /**
     * Any status other than 1 to 3, 0 included, hides all three buttons.
     */
    public static final int STATUS_NO_BUTTON = 0;
    public static final int STATUS_INSTALL = 1;
    public static final int STATUS_CANCEL = 2;
    public static final int STATUS_DELETE = 3;

    private Button installButton;
    private Button cancelButton;
    private Button deleteButton;
    private int status = STATUS_NO_BUTTON;

    public ButtonSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        installButton = findViewById(R.id.dict_install_button);
        cancelButton = findViewById(R.id.dict_cancel_button);
        deleteButton = findViewById(R.id.dict_delete_button);
        // Applies any status that was set before the children existed.
        updateVisuals();
    }

    /** The list's state, which the buttons don't need: they show the status they are given. */
    public void setInterfaceState(final DictionaryListInterfaceState interfaceState) {
    }

    /**
     * This may be called before inflation finishes; the status is stored and shown once the
     * buttons are found.
     */
    public void setStatusAndUpdateVisuals(final int status) {
        this.status = status;
        updateVisuals();
    }

    /** The three buttons share the listener; it reads the row's status to know the action. */
    public void setInternalOnClickListener(final View.OnClickListener listener) {
        // The buttons are only found in onFinishInflate, so this must be called after inflation.
        installButton.setOnClickListener(listener);
        cancelButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
    }

    private void updateVisuals() {
        // A null button means inflation hasn't finished yet; onFinishInflate will call this again.
        if (installButton == null) {
            return;
        }
        // Hidden buttons are set to GONE rather than INVISIBLE, so they take no space and the
        // visible one keeps the frame's layout.
        installButton.setVisibility(status == STATUS_INSTALL ? VISIBLE : GONE);
        cancelButton.setVisibility(status == STATUS_CANCEL ? VISIBLE : GONE);
        deleteButton.setVisibility(status == STATUS_DELETE ? VISIBLE : GONE);
    }
}
