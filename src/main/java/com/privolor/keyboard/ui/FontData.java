/*
 * Wraps a Font as an item of a GenericAdapter list of radio-button rows. One static ViewHelper
 * inflates each row and binds it to its item. Binding sets the title text and colours, the
 * typeface looked up by font name, clickability and the checked state. The AreFontsActive source
 * controls clickability and colours, and the font's enabled flag controls the check. Clicking an
 * active row enables its font. When that changes the flag, the NotifyDataSetInvalidated listener
 * is told, so the list can rebind.
 */
package com.privolor.keyboard.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.adapter.GenericAdapter;
import com.privolor.keyboard.ui.fragment.AreFontsActive;
import com.privolor.keyboard.ui.fragment.NotifyDataSetInvalidated;

import live.wallpaper.widgets3d.R;

public class FontData implements GenericAdapter.GenericData {
    /**
     * Shared by every FontData and created on the first getViewHelper call; the creation is not
     * synchronized.
     */
    private static ViewHelper viewHelper;

    public Font font;
    public AreFontsActive fontsActive;
    public NotifyDataSetInvalidated listener;



    public FontData (Font font, AreFontsActive fontsActive, NotifyDataSetInvalidated listener) {
        this.font = font;
        this.fontsActive = fontsActive;
        this.listener = listener;
    }


    /**
     * Activity comes from the AreFontsActive object, not from the font, so items given the same
     * source report the same state.
     */
    static boolean isDataActive(FontData fontData) {
        return fontData.isActive();
    }

    private boolean isActive() {
        return fontsActive.isActive();

    }

    /**
     * The title covers [0, title.length) at 1.1x size and the description the rest at 0.9x. For
     * example, a 6-character title "Serif\n" and a 20-character description give spans [0,6) and
     * [6,26).
     */
    public static SpannableStringBuilder buildDescription(Context context, String title, boolean active) {
        String description = context.getString(R.string.font_description);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(title + description);
        stringBuilder.setSpan(new RelativeSizeSpan(1.1f), 0, title.length(), 0);
        stringBuilder.setSpan(new RelativeSizeSpan(0.9f), title.length(), (title + description).length(), 0);

        // Both parts get the same colour, chosen by active, but separate span objects are needed.
        // Setting one span object a second time on the same Spannable moves it rather than adding
        // a copy.
        ForegroundColorSpan titleSpan = active ? new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)) :
                new ForegroundColorSpan(context.getResources().getColor(R.color.activate_custom_notselected));
        ForegroundColorSpan descriptionSpan = active ? new ForegroundColorSpan(context.getResources().getColor(R.color.colorPrimary)) :
                new ForegroundColorSpan(context.getResources().getColor(R.color.activate_custom_notselected));
        stringBuilder.setSpan(titleSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        stringBuilder.setSpan(descriptionSpan, title.length(), (title + description).length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        stringBuilder.setSpan(new StyleSpan(Typeface.NORMAL), 0, title.length(), 0);
        return stringBuilder;
    }

    /* GENERIC ADAPTER */

    @Override
    public ViewHelper getViewHelper() {
        if (viewHelper == null) {
            viewHelper = new ViewHelper();
        }
        return viewHelper;
    }

    public boolean isEnabled() {
        return font.getEnabled();
    }

    /**
     * The listener is called only when the flag goes from false to true. Disabling, or enabling an
     * already enabled font, changes the flag silently.
     */
    public void setEnabled(boolean enabled) {
        boolean changed = enabled != font.getEnabled();
        font.setEnabled(enabled);
        if ( enabled && changed) {
            listener.notifyDataSetInvalidated(this);
        }

    }

    public static class ViewHelper implements GenericAdapter.GenericViewHelper {
        public int getLayoutId() {
            return R.layout.radio_button_font;
        }

        public class ViewHolder {
            public TextView title;
            public RadioButton radio;
            public View root;

            /**
             * Inflates without attaching (false), leaving it to the adapter to add the row to the
             * parent.
             */
            public ViewHolder(ViewGroup parent) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                root = inflater.inflate(getLayoutId(), parent, false);
                title = root.findViewById(R.id.radioText);
                radio = root.findViewById(R.id.radioButton);
            }
        }

        @Override
        public GenericAdapter.GenericViewHelper.ViewType getViewHolderType() {
            return GenericAdapter.GenericViewHelper.ViewType.ThemeCard;
        }

        @Override
        public View initView(ViewGroup parent, GenericAdapter.GenericData model) {
            ViewHolder holder = new ViewHolder(parent);
            // The holder is stored as the tag so mapView can reach the child views again without
            // findViewById.
            holder.root.setTag(holder);
            return holder.root;
        }

        @Override
        public void mapView(View rowView, final GenericAdapter.GenericData data) {
            // Assumes the row was built by initView of this helper and that data is a FontData.
            final ViewHolder holder = (ViewHolder) rowView.getTag();
            Context context = rowView.getContext();
            final FontData fontData = (FontData) data;
            // Checks the bound data, which reads its own AreFontsActive source.
            boolean isActive = isDataActive(fontData);

            holder.title.setText(buildDescription(context, fontData.font.resolveName(context) + "\n", isActive));
            // The typeface is looked up by getName, which is separate from the display text from
            // resolveName.
            holder.title.setTypeface(AppManager.getInstance(context).getLocalTypeface(fontData.font.getName()));
            holder.root.setClickable(isActive);

            holder.radio.setChecked(fontData.isEnabled());
            // A fresh listener is set on every bind, replacing the old one, so a recycled row
            // always acts on its current item. The activity check is repeated at click time
            // because the source may change after binding.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isDataActive(fontData)) {
                        fontData.setEnabled(true);
                        holder.radio.setChecked(true);
                    }
                }
            });


        }
    }


}
