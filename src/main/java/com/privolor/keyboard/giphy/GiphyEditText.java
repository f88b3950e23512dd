/*
 * Provides the search bar for the GIF and sticker panel: it inflates its layout into itself and
 * dispatches clicks by the integer tag on each view. A search of two or more characters is handed
 * on through WholeGiphyAndStickersView's static pending fields, with spaces turned into '+', and
 * then the emoji keyboard is requested. Back only requests the emoji keyboard.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.theme.GlobalEventBus;

import live.wallpaper.widgets3d.R;

public class GiphyEditText extends RelativeLayout implements View.OnClickListener {

    EditText editText;
    ImageView searchButton;
    ImageView backButton;
    Context context;

    public GiphyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initViews();
    }

    /**
     * Tags 1, 2 and 3 mark the field, the back button and the search button; only back and search
     * get listeners, so onClick sees just 2 or 3.
     */
    private void initViews() {
        View.inflate(context, R.layout.giphy_edittext_layout, this);
        editText=findViewById(R.id.edittextgifsearch);
        editText.setTag(1);

        searchButton   = findViewById(R.id.searchGifs);
        searchButton.setTag(3);
        searchButton.setOnClickListener(this);

        backButton   = findViewById(R.id.back_button_search_giphy);
        backButton.setTag(2);
        backButton.setOnClickListener(this);
    }


    private void applySearch(String query) {
        WholeGiphyAndStickersView.pendingQuery=query;
        WholeGiphyAndStickersView.pendingSearch=true;
        KeyboardSwitcher.getInstance().setEmojiKeyboard();
    }

    public void clearText() {
        if (editText!=null)
            editText.setText("");
    }

    public void onClick(View v) {
        Integer t=(Integer)v.getTag();
        switch(t)
        {
            case 3:
                String query=editText.getText().toString();
                // Queries of 0 or 1 characters are dropped and the field is not cleared: "a" stays
                // as typed, while "hi cat" is passed on as "hi+cat".
                if(query.length() >= 2) {
                    applySearch(query.replace(" ", "+"));
                    editText.setText("");
                }

                KeyboardSwitcher.getInstance().setEmojiKeyboard();
                break;

            case 2:
                KeyboardSwitcher.getInstance().setEmojiKeyboard();
                break;

        }
    }


    public void setEditText(String s) {
        // Posts this field on the global bus on every call, then sets a small italic hint for
        // "GIPHY" or "STICKERS"; any other value keeps the previous hint.
        GlobalEventBus.getBus().post(new LatinIME.EditTextEvent(editText));

        if(s.equals("GIPHY"))
            editText.setHint(Html.fromHtml("<small><i>"+getResources().getString(R.string.hint_search_gif)+"</i></small>"));
        if(s.equals("STICKERS"))
            editText.setHint(Html.fromHtml("<small><i>"+getResources().getString(R.string.hint_search_stickers)+"</i></small>"));
    }
}
