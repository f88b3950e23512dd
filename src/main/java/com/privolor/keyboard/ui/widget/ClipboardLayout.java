/*
 * initViews first adds the clipboard's current text to CopyService's shared history, then lists a
 * snapshot of that history, newest first. Each entry sends its text to the running LatinIME and
 * posts a QuickOptionsSelected event; with no entries, one placeholder line is shown instead.
 */
package com.privolor.keyboard.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;

import live.wallpaper.widgets3d.R;

/**
 * The clipboard panel: it lists the clipboard's text and the texts CopyService kept; a tap types
 * that text into the editor and closes the panel.
 */
public class ClipboardLayout extends ScrollView {

    public ClipboardLayout(Context context) {
        super(context);
        setBackgroundColor(getResources().getColor(R.color.quick_panel_bg));
    }

    public void initViews() {
        final LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        final ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        if (clip != null && clip.getItemCount() > 0) {
            // Remembering the current clip here puts it on top even when CopyService is not
            // running to catch the copy.
            CopyService.remember(clip.getItemAt(0).coerceToText(getContext()).toString());
        }
        // Iterates a copy of the shared list, so a remember() from the service during the loop
        // cannot disturb it.
        for (final String text : new ArrayList<>(CopyService.history)) {
            list.addView(item(text, v -> {
                // With no running input method, the tap still posts the event but types nothing.
                if (LatinIME.instance != null) {
                    LatinIME.instance.onTextInput(text);
                }
                GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(4));
            }));
        }
        if (list.getChildCount() == 0) {
            // The placeholder has a null listener, so a tap on it does nothing.
            list.addView(item(getResources().getString(R.string.clipboard_empty), null));
        }
    }

    private TextView item(String text, OnClickListener onClick) {
        final TextView view = new TextView(getContext());
        final int pad = getResources().getDimensionPixelSize(R.dimen.quick_panel_padding);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(getResources().getColor(R.color.quick_panel_text));
        view.setText(text);
        view.setOnClickListener(onClick);
        return view;
    }
}
