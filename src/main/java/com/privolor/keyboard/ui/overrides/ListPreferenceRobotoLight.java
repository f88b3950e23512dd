/*
 * List preference that restyles its bound title and summary exactly as the checkbox override does:
 * no capitals, the shared typeface, resource colours, and sizes 16 and 14 in scaled pixels. It
 * offers only the context and attribute constructors.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.utils.TypeFaceManager;

import live.wallpaper.widgets3d.R;

public class ListPreferenceRobotoLight extends ListPreference {

    public ListPreferenceRobotoLight(Context context) {
        super(context);
    }

    public ListPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindView(View view) {
        // Styling follows super so it is applied on top of the row the base class has just bound.
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        title.setAllCaps(false);
        title.setTypeface(TypeFaceManager.getTypeface());
        title.setTextColor(getContext().getResources().getColor(R.color.activate_custom));
        title.setTextSize(16);

        TextView summary = view.findViewById(android.R.id.summary);
        summary.setTypeface(TypeFaceManager.getTypeface());
        summary.setTextColor(getContext().getResources().getColor(R.color.checkboxSummary));
        summary.setTextSize(14);

    }
}
