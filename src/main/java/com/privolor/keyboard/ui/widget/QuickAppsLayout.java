/*
 * Hosts one keyboard quick-options panel at a time, chosen by QuickOptionsSelected events from the
 * global bus that setType routes by their numeric type. Each show method first clears the
 * children, then builds a panel, sizes it from screen metrics, dimension resources or the last
 * reported input view size, and adds it, sometimes above a translucent overlay. viewHeight and
 * viewWidth come back through the callback inside a ViewSizeEvent, which is posted on attach and
 * when the search or boom panel is shown; the search bar's bottom margin follows viewHeight. hide
 * empties the layout, makes it invisible and drops every panel reference; a type 4 event, a
 * window-hidden keyboard event or a touch can trigger it.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.ui.boomtext.BoomMainView;
import com.privolor.keyboard.ui.event.ViewSizeEvent;
import com.privolor.livewallpaper.data.AppAttrib;

import live.wallpaper.widgets3d.R;

public class QuickAppsLayout extends RelativeLayout {

    protected Context context;
    /**
     * Input view size from the last ViewSizeEvent callback; both stay zero until that callback
     * runs, so a panel shown earlier gets a zero margin or size.
     */
    protected int viewHeight;
    protected int viewWidth;
    /**
     * Default display size in raw pixels, read once in the constructor; screenWidth sizes the boom
     * text and search panels.
     */
    int screenWidth;
    int screenHeight;
    WebSearchLayout webSearch;
    RelativeLayout.LayoutParams layoutParams;
    CleanerLayout cleaner;

    BrowserAd browserAd;
    PremiumAppLayout premiumApps;
    ClipboardLayout clipboard;
    /**
     * One half-transparent black backdrop, reused behind the cleaner and premium panels and shown
     * alone for type 10; a view can have only one parent, so each show method's removeAllViews
     * must come before it is added again.
     */
    RelativeLayout overlay;
    BoomMainView boomText;

    public QuickAppsLayout( Context context, AttributeSet attrs ) {
        super( context, attrs );
        this.context = context;
        layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT );
        overlay = new RelativeLayout( this.context );
        overlay.setBackgroundColor( Color.parseColor( "#80000000" ) );
        overlay.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
        setLayoutParams( layoutParams );
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ( (WindowManager) this.context.getSystemService( Context.WINDOW_SERVICE ) ).getDefaultDisplay().getMetrics( displayMetrics );
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * Builds a new BrowserAd that fills the width, anchored to the bottom, and installs the touch
     * listener whose browser-ad branch hides the layout on a touch down.
     */
    private void showBrowserAd() {
        removeAllViews();
        if ( browserAd != null ) {
            removeView( browserAd );
            browserAd = null;
        }
        installTouchListener();
        browserAd = new BrowserAd( getContext() );
        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );

        // Lifts the ad above the input view: with viewHeight 600 its bottom edge sits 600 px above
        // this layout's bottom.
        rParams.setMargins( 0, 0, 0, viewHeight );

        browserAd.setLayoutParams( rParams );
        addView( browserAd );
    }


    /**
     * Builds a new CleanerLayout, centered and sized from dimension resources; the overlay is
     * added first so it is drawn beneath the panel.
     */
    private void showCleaner() {
        removeAllViews();
        if ( cleaner != null ) {
            removeView( cleaner );
            cleaner = null;
        }

        int height = getResources().getDimensionPixelSize( R.dimen.cleaner_layout_height );
        // getDimensionPixelOffset truncates the dimension, while the height above uses
        // getDimensionPixelSize, which rounds and keeps at least one pixel.
        int width = getResources().getDimensionPixelOffset( R.dimen.cleaner_layout_width );

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( width, RelativeLayout.LayoutParams.WRAP_CONTENT );
        rParams.addRule( RelativeLayout.CENTER_IN_PARENT );

        cleaner = new CleanerLayout( context, height, width );
        cleaner.setLayoutParams( rParams );

        cleaner.initViews();
        addView( overlay );
        addView( cleaner );
    }

    /**
     * Builds a ClipboardLayout of viewWidth by viewHeight at the bottom, so it covers the input
     * view's area; both branches end with a freshly created panel.
     */
    private void showClipboard() {
        removeAllViews();
        installTouchListener();
        if ( clipboard == null ) {
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( viewWidth, viewHeight );
            rParams.addRule( ALIGN_PARENT_BOTTOM );
            clipboard = new ClipboardLayout( context );
            clipboard.setLayoutParams( rParams );
            clipboard.initViews();
            addView( clipboard );
        } else {
            removeView( cleaner );
            clipboard = null;
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( viewWidth, viewHeight );
            rParams.addRule( ALIGN_PARENT_BOTTOM );
            clipboard = new ClipboardLayout( context );
            clipboard.setLayoutParams( rParams );
            clipboard.initViews();
            addView( clipboard );
        }
    }

    /**
     * Only setType calls this, after resetViews, so boomText is null here and a new view is built
     * each time, sized to the screen width and current viewHeight.
     */
    private void showBoomText() {
        removeAllViews();
        if ( boomText == null ) {
            boomText = new BoomMainView( context, screenWidth, viewHeight );
        }
        addView( boomText );
        postViewSizeEvent();
    }

    /**
     * Builds a new PremiumAppLayout at a fixed resource size, centered over the overlay, and
     * passes initView the whole selection event with its optional label and AppAttrib.
     */
    private void showPremiumApps( QuickOptionsSelected type ) {
        removeAllViews();
        removeAllViews();
        if ( premiumApps != null ) {
            removeView( premiumApps );
            premiumApps = null;
        }

        premiumApps = new PremiumAppLayout( context );

        int height = getResources().getDimensionPixelSize( R.dimen.premium_layout_height_ );
        int width = getResources().getDimensionPixelOffset( R.dimen.premium_layout_width_ );

        RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( width, height );
        rParams.addRule( RelativeLayout.CENTER_IN_PARENT );
        premiumApps.setLayoutParams( rParams );
        premiumApps.initView( type );
        addView( overlay );
        addView( premiumApps );
    }

    /**
     * Only setType calls this, after resetViews, so a new search bar is built each time, as wide
     * as the screen and lifted by viewHeight; the posted size event later corrects that margin.
     */
    private void showWebSearch() {
        removeAllViews();
        if ( webSearch == null ) {
            webSearch = new WebSearchLayout( context );
            int height = getResources().getDimensionPixelOffset( R.dimen.search_bar_height );
            int width = screenWidth;
            RelativeLayout.LayoutParams rParams = new RelativeLayout.LayoutParams( width, height );
            rParams.addRule( ALIGN_PARENT_BOTTOM );

            rParams.setMargins( 0, 0, 0, viewHeight );

            webSearch.setLayoutParams( rParams );
        }
        addView( webSearch );

        postViewSizeEvent();
    }

    /**
     * Target of the callback carried by each posted ViewSizeEvent; it stores the size, then moves
     * the search bar.
     */
    private void onViewSizeChanged( int width, int height ) {
        Log.d( "QuickAppsLayout", "ViewSizeEvent() width " + width + " height " + height );
        viewHeight = height;
        viewWidth = width;

        applyBottomMargin();
    }

    /**
     * Changes the search bar's existing layout params in place rather than setting new ones, so
     * the margin takes effect at the next layout pass.
     */
    private void applyBottomMargin() {
        if ( webSearch != null ) {
            LayoutParams lp = (LayoutParams) webSearch.getLayoutParams();
            lp.setMargins( 0, 0, 0, viewHeight );
        }
    }

    private void postViewSizeEvent() {
        // The event carries the InputViewFrameLayout class and a callback that forwards the width
        // and height it receives to onViewSizeChanged; nothing changes unless some subscriber
        // invokes it.
        GlobalEventBus.getBus().post( new ViewSizeEvent( ( width, height ) -> QuickAppsLayout.this.onViewSizeChanged( width, height ), InputViewFrameLayout.class ) );
    }

    /**
     * Forgets the panel references only; the views stay in the hierarchy until a caller removes
     * them.
     */
    private void resetViews() {
        webSearch = null;
        cleaner = null;
        browserAd = null;
        premiumApps = null;
        clipboard = null;
        boomText = null;
    }

    /**
     * Replaces this layout's touch listener; it acts only on touches that reach this layout
     * itself.
     */
    private void installTouchListener() {
        setOnTouchListener( new OnTouchListener() {
            @Override
            public boolean onTouch( View view, MotionEvent motionEvent ) {
                if ( cleaner != null && cleaner.getVisibility() == VISIBLE ) {
                    if ( CleanerLayout.cleanFinished ) {
                        if ( motionEvent.getAction() == MotionEvent.ACTION_UP ) {
                            QuickAppsLayout.this.hide();
                        }
                    }
                    // Returning true consumes the gesture, so its later events, including the
                    // ACTION_UP checked above, keep arriving here.
                    return true;
                } else {
                    if ( browserAd != null ) {
                        if ( motionEvent.getAction() == MotionEvent.ACTION_DOWN ) {
                            hide();
                        }
                    }
                    // Returning false means only ACTION_DOWN reaches this listener, which is why
                    // the ad branch hides on touch down.
                    return false;
                }
            }
        } );
    }


    private void showOverlay() {
        removeAllViews();
        addView( overlay );
    }

    public int getBrowserAdHeight() {
        return dpToPx( 85 );
    }

    public int dpToPx( int dp ) {
        // Density comes from the physical horizontal dpi over DENSITY_DEFAULT (160): an xdpi of
        // 320 gives 2.0, so the 85 dp ad height becomes 170 px.
        float density = getContext().getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
        return Math.round( dp * density );
    }

    @Subscribe
    public void hideLayout( KeyboardEvent keyboardEvent ) {
        Log.d( "QuickAppsLayout", "keyboard event" + keyboardEvent.action );
        if ( keyboardEvent.action == "window.hidden" ) {
            hide();
        }
    }

    /**
     * Leaves the layout INVISIBLE, so it still takes part in layout, and resets the static
     * CleanerLayout.cleanFinished, so the next cleaner starts unfinished.
     */
    protected void hide() {
        Log.d( "QuickAppsLayout", "hide" );
        removeAllViews();
        setVisibility( View.INVISIBLE );
        CleanerLayout.cleanFinished = false;
        cleaner = null;
        clipboard = null;
        resetViews();
    }

    /**
     * Reports only whether an ad reference exists; hide and setType clear it.
     */
    public boolean isBrowserAdShowing() {
        return browserAd != null;
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d( "QuickAppsLayout", "onAttatchedToWindow " );
        super.onAttachedToWindow();
        // Registration lets the @Subscribe methods hideLayout and setType receive bus events until
        // onDetachedFromWindow unregisters.
        GlobalEventBus.register( this );
        // Asks for the input view size as soon as the frame (attached before this view) is on the
        // bus, so viewHeight is known before a panel is shown.
        postViewSizeEvent();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister( this );
        Log.d( "QuickAppsLayout", "onDetachedFromWindow " );
    }

    @Override
    protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec ) {
        super.onMeasure( widthMeasureSpec, heightMeasureSpec );
        Log.d( "QuickAppsLayout", "onMeasure " );
    }

    /**
     * Counts only the browser ad and clipboard as panels; with the cleaner, premium, search, boom
     * text or overlay showing, it still returns true.
     */
    public boolean isNoPanelShown() {
        if ( isBrowserAdShowing() ) {
            return false;
        } else if ( clipboard != null ) {
            return false;
        }
        return true;
    }

    /**
     * Routes a selection by type: 1 cleaner, 2 premium apps, 3 web search, 4 hide, 5 touch
     * listener only, 7 clipboard, 8 boom text, 9 browser ad, 10 overlay. Each show case makes the
     * layout visible after building its panel; any other value only clears the references.
     */
    @Subscribe
    public void setType( QuickAppsLayout.QuickOptionsSelected quickOptionsSelected ) {

        resetViews();
        switch ( quickOptionsSelected.type ) {
            case 1:
                showCleaner();
                this.setVisibility( View.VISIBLE );
                break;

            case 2:
                showPremiumApps( quickOptionsSelected );
                this.setVisibility( View.VISIBLE );
                break;

            case 3:
                showWebSearch();
                this.setVisibility( View.VISIBLE );
                break;

            case 4:
                hide();
                break;

            case 5:
                installTouchListener();
                break;

            case 7:
                showClipboard();
                this.setVisibility( View.VISIBLE );
                break;

            case 8:
                showBoomText();
                this.setVisibility( View.VISIBLE );
                break;

            case 9:
                showBrowserAd();
                this.setVisibility( View.VISIBLE );
                break;

            case 10:
                showOverlay();
                this.setVisibility( View.VISIBLE );
                break;
        }
    }

    /**
     * Bus event that picks a panel; label and app stay null when the one-argument constructor is
     * used.
     */
    public static class QuickOptionsSelected {
        public int type;
        public String label;
        public AppAttrib app;

        public QuickOptionsSelected( int type ) {
            this.type = type;
        }

        public QuickOptionsSelected( int type, String label, AppAttrib attrib ) {
            this.type = type;
            this.label = label;
            this.app = attrib;
        }
    }

    public static class AppLockerType {
    }

    /**
     * Hides the layout only when its first child is a WebSearchLayout, which showWebSearch adds as
     * the sole child; layout must be assigned before any click, or onClick throws
     * NullPointerException.
     */
    static class WebSearchHideClickListener implements View.OnClickListener {
      QuickAppsLayout layout;

      @Override
      public void onClick(View view) {
        if(this.layout.getChildAt(0) != null) {
          if(this.layout.getChildAt(0) instanceof WebSearchLayout) {
            this.layout.hide();
          }
        }
      }
    }
}
