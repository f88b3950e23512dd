/*
 * Preference category that restyles only its header title after binding: no capitals, the shared
 * typeface, the accent colour and 16 scaled pixels. It has no summary handling, unlike the
 * checkbox and list overrides.
 */
package com.privolor.keyboard.ui.overrides;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.privolor.keyboard.utils.TypeFaceManager;

import live.wallpaper.widgets3d.R;

public class PreferenceCategoryRobotoLight extends PreferenceCategory {

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceCategoryRobotoLight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCategoryRobotoLight(Context context) {
        super(context);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        TextView title = view.findViewById(android.R.id.title);
        title.setAllCaps(false);
        title.setTypeface(TypeFaceManager.getTypeface());
        title.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
        title.setTextSize(16);
    }
}
