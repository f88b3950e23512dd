/*
 * Checkbox preference that restyles the standard title and summary views each time its row is
 * bound. Capitals are turned off, the shared typeface from TypeFaceManager is applied, and both
 * views get resource colours and fixed sizes. The one-argument setTextSize uses scaled pixels, so
 * 16 and 14 follow the user's font scale.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.utils.TypeFaceManager;

import live.wallpaper.widgets3d.R;

public class CheckBoxPreferenceRobotoLight extends CheckBoxPreference {

    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CheckBoxPreferenceRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxPreferenceRobotoLight(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        // The styling runs after super binds the row, so it is applied on top of the base class's
        // binding.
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
