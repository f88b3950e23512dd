/*
 * Shows the settings cards in the shared card grid. It shows every active settings card without
 * filtering out ad cards, uses no banner id, and reports its location as "QM_Settings_Banner". It
 * rebuilds its adapter on a global reinit or when a keyboard resize ends, and refreshes whenever
 * it becomes visible.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.model.SettingsCardAll;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.view.ResizeKeyboard;

import java.util.List;

public class KeyboardEmbeddedSettingsView extends KeyboardEmbeddedCardGridView {

    protected List<HorizontalCardPagerAdapter.ICardData> getData() {
        return SettingsCardAll.getActiveElements();
    }

    protected String getBannerId() {
        return "";
    }

    protected String getLocation() {
        return "QM_Settings_Banner";
    }

    @Subscribe
    public void onReinit(ReinitEvent event) {
        // Only global reinits rebuild this grid; other reinit types are ignored here.
        if(event.getType().equals(ReinitEvent.Type.global)){
            this.reinitAdapter();

        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Refreshes only on becoming visible; hiding the view does nothing.
        if(visibility == View.VISIBLE){
            Log.d("KESettingsView","turning visible, refreshing adapter " );
            refresh();
        }

    }

    @Subscribe
    public void resize(ResizeKeyboard.ResizeEndEvent resizeEndEvent){
        this.reinitAdapter();
    }

    /**
     * The constructor is protected, so the view is created only by subclasses or by code in this
     * package.
     */
    protected KeyboardEmbeddedSettingsView(Context context) {
        super(context);
    }
}
