/*
 * Hosts the emoji palette and, when enabled, a GIF and sticker panel inside one fixed-height
 * layout, switching between them from a row of tagged buttons. Clicks read each button's integer
 * tag, stop the GIF and sticker codes when there is no network, and go through handleAction.
 * handleAction either shows the palette, creates or reuses a WholeGiphyAndStickersView, or asks
 * KeyboardSwitcher for another keyboard. onMeasure stores the height that a new panel is given.
 * The event bus, registered only while the view is attached, resets the panel when the window
 * hides and repaints the background on theme or visibility events.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.keyboard.EmojiPalettesView;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.utils.NetworkUtils;
import com.privolor.livewallpaper.util.Config;

import live.wallpaper.widgets3d.R;

/**
 * Button activation marks the current mode: after each mode change in this class exactly one of
 * the emoji, GIF and sticker buttons is activated.
 */
public class EmojiAndGiphyView extends RelativeLayout implements View.OnClickListener{

    ImageView mainKeyboardButton;
    ImageView emojiKeyboardButton;
    ImageView giphyButton;
    ImageView giphyStickersButton;
    ImageView poweredLabel;

    /**
     * Null while palette mode is active; setWholeView creates it lazily, and showEmojiKeyboard and
     * returnToKeyboard remove and null it, so the is*Visible checks treat null as not showing.
     */
    WholeGiphyAndStickersView wholeView;
    Context context;

    /**
     * Total measured height (keyboard plus suggestion strip) saved by onMeasure; it stays 0 until
     * the first measure pass, and setWholeView hands its current value to a newly created panel.
     */
    int stripHeight;

    RelativeLayout actionBar;
    EmojiPalettesView palettesView;
    AppManager appManager;

    /**
     * Starts as EMPTY_LISTENER, so handleAction's default branch can call it before
     * setKeyboardActionListener runs.
     */
    private KeyboardActionListener keyboardActionListener  = KeyboardActionListener.EMPTY_LISTENER;


    public EmojiAndGiphyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context ;
    }


    /**
     * Shows the palette and marks the emoji button; only when a panel was showing does it remove
     * that panel and call setEmojiKeyboard.
     */
    private void showEmojiKeyboard() {
        palettesView.setVisibility(View.VISIBLE);
        setPoweredVisibily(false);

        giphyStickersButton.setActivated(false);
        giphyButton.setActivated(false);
        emojiKeyboardButton.setActivated(true);

        if (wholeView!=null) {
            removeView(wholeView);
            wholeView=null;

            KeyboardSwitcher.getInstance().setEmojiKeyboard();
        }

    }

    /**
     * Brings us back to the keyboard.
     */
    private void returnToKeyboard() {
        // Removes any panel before clearing the search field and refreshing, so the next visit
        // starts in palette mode with no leftover panel.
        if (wholeView!=null){
            removeView(wholeView);
            wholeView=null;
        }

        LatinIME.instance.clearSearchEditText();
        LatinIME.instance.refreshKeyboardView();

        KeyboardSwitcher.getInstance().setAlphabetKeyboard();
    }

    /**
     * The emoji code shows the palette; -13 (the GIF button's tag) and -14 (the sticker button's
     * tag) open the panel unless that mode already shows; the alpha/symbol code switches to the
     * main keyboard; any other code is replayed to the listener as press, code input and release,
     * in that order.
     */
    private void handleAction(int action) {
        switch (action) {

            case Key.CODE_EMOJI:
                if (!isEmojiVisible())
                    showEmojiKeyboard();
                break;
            case -13:
                if (!isGiphyVisible())
                {
                    setWholeView(-13);
                    setPoweredVisibily(true);
                }

                break;

            case -14:
                if (!isStickersVisible())
                {
                    setWholeView(-14);
                    setPoweredVisibily(true);
                }

                break;

            case Key.CODE_SWITCH_ALPHA_SYMBOL:
                KeyboardSwitcher.getInstance().switchToMainKeyboard();
                // The palette is set visible after the switch; for clicks, onClick has already run
                // returnToKeyboard, which removed the panel.
                palettesView.setVisibility(View.VISIBLE);
                break;

            default:
                keyboardActionListener.onPressKey(action  , 0, true );
                keyboardActionListener.onCodeInput(action, -1, -1) ;
                keyboardActionListener.onReleaseKey(action, false);

        }
    }

    /**
     * Reads the theme from the AppManager singleton on every call, so a changed theme is picked
     * up. LayerDrawable draws index 0 first, so emojibg is painted over the theme background.
     */
    private void updateBackground() {
        appManager = AppManager.getInstance(null);
        Theme theme=appManager.getCurrentTheme();
        Resources res = getResources();
        Drawable[] layers = new Drawable[2];
        layers[0] = theme.getKeyboardBackground();
        layers[1] = res.getDrawable(R.drawable.emojibg);
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        theme.getKeyboardBackground();

        setBackground( layerDrawable);
    }

    public boolean isEmojiVisible() {
        return palettesView.getVisibility() == View.VISIBLE;
    }

    public boolean isGiphyVisible() {
        // GIF mode and sticker mode share one panel and are told apart by its showingTabs flag, so
        // at most one of these two checks is true.
        return wholeView != null && wholeView.showingTabs && wholeView.getVisibility() == View.VISIBLE;
    }
    public boolean isStickersVisible() {
        return wholeView != null && !wholeView.showingTabs && wholeView.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs from onFinishInflate, so every child lookup here finishes before attach and before any
     * click or bus event reaches the handlers that use these fields.
     */
    protected void findViews() {
        actionBar  = findViewById(R.id.emoji_action_bar); //giphy action bar
        // The action bar gets a fixed height from a dimension and is pinned to the bottom,
        // replacing the layout params the XML gave it.
        int h= getResources().getDimensionPixelSize(R.dimen.emoji_giphy_action_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, h);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionBar.setLayoutParams(layoutParams);

        palettesView =findViewById(R.id.emoji_keyboard_view);

        poweredLabel  = findViewById(R.id.giphypowered);
        mainKeyboardButton = findViewById(R.id.linkToMainKeyboard);
        emojiKeyboardButton = findViewById(R.id.linkToEmojiKeyboard);
        emojiKeyboardButton.setTag(Key.CODE_EMOJI);
        emojiKeyboardButton.setOnClickListener(this);

        giphyButton = findViewById(R.id.emoji_keyboard_giphy);
        giphyStickersButton = findViewById(R.id.emoji_keyboard_giphyStickers);

        updateBackground();

        mainKeyboardButton.setTag(Key.CODE_SWITCH_ALPHA_SYMBOL);
        mainKeyboardButton.setOnClickListener(this);

        emojiKeyboardButton.setActivated(true);

        // With the flag off, the GIF and sticker buttons get no tag or listener and are hidden, so
        // codes -13 and -14 never arrive through onClick.
        if(Config.ENABLE_GIPHY.isEnabled()) {
            giphyButton.setTag(-13);
            giphyButton.setOnClickListener(EmojiAndGiphyView.this);
            giphyStickersButton.setTag(-14);
            giphyStickersButton.setOnClickListener(EmojiAndGiphyView.this);
        } else {
            giphyButton.setVisibility(GONE);
            giphyStickersButton.setVisibility(GONE);

        }

        updateBackground();
    }



    /**
     * Otto delivers every KeyboardEvent both here and to on(KeyboardEvent). On window hide this
     * returns to the alphabet keyboard and restores palette mode and the emoji button, so the next
     * show starts from emoji.
     */
    @Subscribe
    public void hideLayout(KeyboardEvent event)
    {
        Log.d("EmojiAndGiphyView", "keyboard event" + event.action);
        if (event.action== "window.hidden")
        {
            returnToKeyboard();
            palettesView.setVisibility(View.VISIBLE);
            giphyStickersButton.setActivated(false);
            giphyButton.setActivated(false);
            emojiKeyboardButton.setActivated(true);
        }

    }


    @Subscribe
    public void on(AppManager.SelectedThemeChanged event) {
        updateBackground();
    }



    @Override
    protected void onAttachedToWindow() {
        // Registration is tied to attachment and undone in onDetachedFromWindow, so theme and
        // keyboard events reach this view only while it is in a window.
        super.onAttachedToWindow();
        GlobalEventBus.register(this);
        updateBackground();
    }


    @Override
    public void onClick(View v) {
        Object o= v.getTag();
        // Only views with an Integer tag act. The alpha/symbol code first tears down the panel and
        // resets the buttons here, then still falls through to handleAction. The GIF and sticker
        // codes stop with a toast when offline, before any panel is built.
        if (o instanceof Integer)
        {
            Integer action=(Integer)o;
            if (action == Key.CODE_SWITCH_ALPHA_SYMBOL)
            {
                returnToKeyboard();

                giphyStickersButton.setActivated(false);
                giphyButton.setActivated(false);
                emojiKeyboardButton.setActivated(true);

            }

            if (action == -13 || action == -14) {
                if (!NetworkUtils.hasNetworkConnection(getContext())) {
                    NetworkUtils.showNoInternetToast(getContext());
                    return ;
                }
            }


            {
                handleAction((int) o);
            }
        }
    }



    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d("EmojiAndGiphyView","onDetachedFromWindow ");

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("WholeGiphyAndStickers","onMeasure ");
        Resources res = getResources();
        // Ignores the height the parent offers and forces keyboard height plus suggestion strip
        // height exactly, so every mode fills that same area; the width spec passes through
        // unchanged.
        int totalHeight = ResourceUtils.getKeyboardHeight(getContext())+res.getDimensionPixelSize(R.dimen.suggestions_strip_height) ;
        stripHeight = totalHeight;
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.EXACTLY));

    }

    public void setKeyboardActionListener(KeyboardActionListener keyboardActionListener) {
        this.keyboardActionListener = keyboardActionListener;
    }

    public void setPoweredVisibily(boolean visibily)
    {
        // GONE rather than INVISIBLE, so the label takes no layout space in emoji mode.
        if(visibily)
            poweredLabel.setVisibility(VISIBLE);
        else
            poweredLabel.setVisibility(GONE);
    }

    public void setWholeView(int code) {
        // -13 activates the GIF button and any other code the sticker button.
        if(code == -13)
        {
            giphyStickersButton.setActivated(false);
            giphyButton.setActivated(true);
            emojiKeyboardButton.setActivated(false);
        }else {
            giphyStickersButton.setActivated(true);
            giphyButton.setActivated(false);
            emojiKeyboardButton.setActivated(false);
        }


        // An existing panel is reused and just told the new code; otherwise one is built with the
        // stored stripHeight and added last, so it draws over the hidden palette.
        if (wholeView != null) {
            wholeView.onCustomCode(code);
            palettesView.setVisibility(View.GONE);
        } else {
            wholeView = new WholeGiphyAndStickersView(context, stripHeight);
            palettesView.setVisibility(View.GONE);
            wholeView.onCustomCode(code);
            addView(wholeView);

        }
    }

    @Subscribe
    public void on(final KeyboardEvent event) {
        // Repaints the background each time the window becomes visible; other actions are ignored
        // here.
        switch (event.action) {
            case "window.visible":
                updateBackground();
                break;
        }
    }
}
