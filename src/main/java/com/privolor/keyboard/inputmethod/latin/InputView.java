/*
 * Root FrameLayout of the input view. After inflation it sets the theme background on the
 * keyboard. It also wires the animation layer, the pager inside the additional view and the resize
 * handle, then reacts to GlobalEventBus events through its @Subscribe methods. The constructor
 * registers the view on the bus and onDetachedFromWindow unregisters it, so the handlers run only
 * between those two points. Window visibility changes are posted as KeyboardEvents that this view
 * also receives; these drive the favorites bar setup, the daily cooldown and the daily-active
 * report. onMeasure forces an exact height, and the nested static classes share one search string
 * that collects typed text while GiphyEvent's caller is not DEFAULT.
 */
package com.privolor.keyboard.inputmethod.latin;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.CounterUtil;
import com.privolor.keyboard.SoundPoolManager;
import com.privolor.keyboard.favoritesbar.FavoritesView;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardContract;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.keyboard.ViewKeyboardWrapper;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.statistics.UserActivity;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.utils.LayoutUtil;
import com.privolor.keyboard.theme.TimeCooldownUtil;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.ui.KeyboardEvent;
import com.privolor.keyboard.ui.ReinitEvent;
import com.privolor.keyboard.ui.ThemeEditorActivity;
import com.privolor.keyboard.ui.event.ViewSizeEvent;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.ui.widget.AdditionalKeyboardView;
import com.privolor.livewallpaper.util.AppState;

import java.util.concurrent.TimeUnit;

import live.wallpaper.widgets3d.R;

public class InputView extends FrameLayout {
    static final String TAG = "InputView";
    /**
     * Static so the nested event classes can reach preferences without a view instance; each new
     * InputView overwrites it with its own context.
     */
    private static Context appContext;
    /**
     * One-day cooldown stored under a preferences name; it is checked and restarted on
     * window.visible only while the app activity is not Resumed.
     */
    protected final TimeCooldownUtil dailyCooldown;

    /**
     * Background may be an AnimationDrawable; restartAnimation, onThemeChanging, the window.hiding
     * case and InputViewAnimationStarter all read it, so it is not private.
     */
    protected LinearLayout animationView;
    private FrameLayout wholeView;
    private AdditionalKeyboardView additionalView;
    private FavoritesView favoritesView;

    int bottomOffset = 0;
    /**
     * Set on window.visible, but only when more than 1000 ms have passed since the stored time.
     */
    long lastEventTime;
    /**
     * 0 means no request, MATCH_PARENT keeps the parent's height spec, and any other value becomes
     * an EXACTLY height in onMeasure.
     */
    int requestedSize = 0;
    private int keyboardGeometry;

    private final Rect contentRect = new Rect();

    private final Rect windowRect = new Rect();

    private final Rect visibleRect = new Rect();

    private final Rect keyboardRect = new Rect();

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        Log.d(TAG, "Constructor: hardware accelerated " + isHardwareAccelerated());

        // The hardware-acceleration window flag needs an Activity, so findActivity unwraps
        // ContextWrappers first; any other context only produces a log line.
        Activity activity = findActivity(context);
        if (activity != null) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        } else
            Log.d(TAG, "Constructor: context is not an activity but " + context.getClass().getName());

        appContext = context;
        // Registration happens at construction, not at attach, so bus events can reach the view
        // before it is on screen.
        GlobalEventBus.getBus().register(this);
        // Cooldown length is TimeUnit.DAYS.toMillis(1) = 86,400,000 ms.
        this.dailyCooldown = new TimeCooldownUtil(getContext(), "dauAnalyticsEvent1", TimeUnit.DAYS.toMillis(1));

    }

    /**
     * Returns the context of the most recently constructed InputView, or null if none has been
     * built; SearchActionCall dereferences it.
     */
    static Context getAppContext() {
        return appContext;
    }

    /**
     * Each call looks up the favorites bar, installs the holder touch listener and increments the
     * hint counter; the bar is left GONE in both settings branches. Any exception, including a
     * null LatinIME.instance, is swallowed.
     */
    private void initFavoritesView() {
        try {
            favoritesView = findViewById(R.id.favoritesView);
            if (favoritesView != null) {
                setParentListener(this.favoritesView);
                CounterUtil cooldownUtil = new CounterUtil(getContext(), "ftue_hint_wave_quick_menu");
                cooldownUtil.incrementCounter();
                if (this.favoritesView != null) {
                    if (LatinIME.instance.settingsValues.favoritesEnabled) {
                        FavoritesView.isFavoritesBarEnabled(appContext);
                        this.favoritesView.setVisibility(View.GONE); // hide
                    } else
                        this.favoritesView.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Recurses through getBaseContext() until an Activity is found; a null context, or a chain
     * that ends in a non-wrapper, yields null.
     */
    private static Activity findActivity(Context context) {
        if (context == null) return null;
        else if (context instanceof Activity)
            return (Activity) context;
        else if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }

    /**
     * Hides the favorites view when its holder is touched.
     *
     * @param mFavoritesView Favorite view
     */
    private void setParentListener(final FavoritesView mFavoritesView) {
        // If the holder is missing, or any exception occurs, no listener is installed.
        try {
            RelativeLayout rl = findViewById(R.id.favoritesViewHolder);
            if (rl != null) {
                if (mFavoritesView != null)
                    rl.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (mFavoritesView.getVisibility() == View.VISIBLE)
                                mFavoritesView.setVisibility(View.GONE);
                            // Returning false leaves the touch unconsumed, so the holder's own
                            // touch handling still runs after the bar is hidden.
                            return false;
                        }
                    });
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Starts the background only if it is an AnimationDrawable that is not yet running. A running
     * animation is left alone rather than rewound. Since onLayout calls this on every pass, an
     * animation stopped on window.hiding resumes at the next layout.
     */
    protected void restartAnimation() {
        if (animationView != null) {
            if (!(animationView.getBackground() instanceof AnimationDrawable))
                return;
            AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
            if (anim != null) {
                boolean isRunning = anim.isRunning();
                FirebaseHelper.log(TAG, "doRestartPngAnimation the animation is running " + isRunning);
                if (!isRunning) {
                    anim.start();
                    FirebaseHelper.log(TAG, "onLayout animation start() ");
                }
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The drawing-cache overrides add only a log line before delegating to FrameLayout.
     */
    @Override
    public Bitmap getDrawingCache() {
        Log.d(TAG, "getDrawingCache");
        return super.getDrawingCache();
    }

    @Override
    public int getDrawingCacheBackgroundColor() {
        Log.d(TAG, "getDrawingCacheBackgroundColor");
        return super.getDrawingCacheBackgroundColor();
    }

    @Override
    public int getDrawingCacheQuality() {
        Log.d(TAG, "getDrawingCacheQuality");
        return super.getDrawingCacheQuality();
    }

    /**
     * Re-measures the view and reloads the keyboard; LatinIME.instance must be non-null when this
     * event arrives.
     */
    @Subscribe
    public void onAospWokeEvent(KeyboardSwitcher.WokeAospEvent event) {
        requestLayout();
        LatinIME.instance.loadKeyboard();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        FirebaseHelper.log(TAG, "onAttachedToWindow " + this);
        // Runs on every attach, so sound pool init and the feedback manager notification repeat
        // whenever the view returns to a window.
        SoundPoolManager.getInstance().init(getContext());
        AudioAndHapticFeedbackManager.getInstance().onInputViewAttached();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FirebaseHelper.log(TAG, "onDetachFromWindow " + this);
        // Undoes the constructor's registration; an exception from the bus, such as for a view
        // already unregistered, is ignored. Nothing in this class registers the view again on a
        // later attach.
        try {
            GlobalEventBus.getBus().unregister(this);
        } catch (Exception ignored) {
        }

    }

    @Override
    protected void onFinishInflate() {
        //called after view is inflated from xml_file
        super.onFinishInflate();
        Log.d(TAG, "onFinishInflate " + this + "  hardware accelerated " + isHardwareAccelerated());
        // The layout must contain wholeView and inputViewAdditional; if either is missing, the
        // later dereferences throw a NullPointerException.
        wholeView = findViewById(R.id.wholeView);
        additionalView = wholeView.findViewById(R.id.inputViewAdditional);

        favoritesView = wholeView.findViewById(R.id.favoritesView);

        // set keyboard background
        AppManager.getInstance(getContext()).getThemePrefs();
        SharedPreferences PrefsManager = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The current theme supplies the background on each inflation; reinit's wholeThemeReset
        // case repeats this to swap it without re-inflating.
        Drawable bgDrawable = AppManager.getInstance(getContext()).getCurrentTheme().getKeyboardBackground();
        wholeView.setBackgroundDrawable(bgDrawable);

        animationView = findViewById(R.id.animationView);

        ViewPager vp = findViewById(R.id.viewPager);
        RelativeLayout layout = ((RelativeLayout) findViewById(R.id.viewPagerContainer));

        // The pager is optional; without it attachPager is skipped and the additional view gets no
        // pager.
        if (vp != null) {
            additionalView.attachPager(vp, layout);
        }

        // resize
        ResizeKeyboard resize = findViewById(R.id.resizeView);
        // ResizeKeyboard gets both this view and wholeView; ResizeKeyboard.ResizeEndEvent is
        // handled by resize().
        if (resize != null)
            resize.init(this, wholeView);


    }

    @Subscribe
    public void onKeyboardEvent(KeyboardEvent event) {
        Log.d(TAG, "onKeyboardEvent " + event.action);
        // Dispatches on the action string; actions other than the two cases are ignored.
        switch (event.action) {
            case "window.visible":
                // While the bar is enabled, setup repeats on every visible event, including the
                // counter increment.
                if (FavoritesView.isFavoritesBarEnabled(appContext))
                    initFavoritesView();

                if (System.currentTimeMillis() - lastEventTime > 1000) {
                    lastEventTime = System.currentTimeMillis();
                }

                // The cooldown is touched only while the app activity is not Resumed; otherwise it
                // is left as it is.
                if (AppState.getInstance().activityState != AppState.ActivityState.Resumed) {

                    // An expired cooldown restarts for another day. Otherwise the remaining time
                    // is logged in whole hours, for example 50,400,000 ms left logs 14.
                    if (dailyCooldown.isExpired()) {
                        dailyCooldown.restart();
                    } else {
                        FirebaseHelper.log(TAG, "remaining cooldownUtilDaily remaining hours " + TimeUnit.MILLISECONDS.toHours(dailyCooldown.getRemainingTime()));
                    }
                }
                // Sent on every visible event, whatever the cooldown result was.
                UserActivity.getInstance(getContext()).sendDailyActiveEvent();
                break;
            case "window.hiding":
                // stop anim
                if (animationView != null) {
                    // Here return instead of break exits the handler; nothing follows the switch,
                    // so the effect is the same.
                    if (!(animationView.getBackground() instanceof AnimationDrawable))
                        return;
                    AnimationDrawable anim = (AnimationDrawable) animationView.getBackground();
                    if (anim != null)
                        anim.stop();
                }
                break;
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Log.d(TAG, "onLayout " + changed);
        // Every layout pass, including the first, tries to start the background animation.
        restartAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d(TAG, "onMeasure start ");
        long current = System.currentTimeMillis();

        final Resources res = getResources();
        // Default keyboard height plus the suggestion strip, for example 700 + 120 = 820 px; only
        // the fullscreen branch uses it.
        final int defaultKeyboardHeight = ResourceUtils.getDefaultKeyboardHeight(getContext()) + res.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Example: requestedSize 600 makes the height EXACTLY 600 whatever the parent offered,
        // while MATCH_PARENT leaves the parent's spec, mode included.
        if (requestedSize != 0) {
            if (requestedSize != ViewGroup.LayoutParams.MATCH_PARENT) {
                Log.d(TAG, "onMeasure EXACTLY " + measuredHeight);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(requestedSize, MeasureSpec.EXACTLY);
            } else
                Log.d(TAG, "onMeasure MATCH PARENT ");
        } else if (!LatinIME.instance.isFullscreenMode()) {
            // Outside fullscreen the offered size is kept but the mode becomes EXACTLY, so an
            // AT_MOST 1800 spec becomes EXACTLY 1800 and the view fills the offered space.
            Log.d(TAG, "not full screen, making view exactly the screen height " + measuredHeight);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);
        } else { // full screen mode
            // Fullscreen uses a fixed height that does not depend on the parent.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(defaultKeyboardHeight, MeasureSpec.EXACTLY);

            Log.d(TAG, "full screen, making height equal to " + defaultKeyboardHeight);
        }

        Log.d(TAG, "onMeasure 1 " + (System.currentTimeMillis() - current) + "ms");
        current = System.currentTimeMillis();
        // The width spec always passes through unchanged; only the height is rewritten.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Log.d(TAG, "onMeasure 2 " + (System.currentTimeMillis() - current) + "ms");


    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        FirebaseHelper.log(TAG, "onSizeChanged isHardwareAccelerated " + isHardwareAccelerated() + " " + this);
        // getCurrentTheme() is dereferenced directly, so a current theme must exist; only
        // packageName may be null.
        String curTheme = AppManager.getInstance(getContext()).getCurrentTheme().packageName;
        if (curTheme != null)
            FirebaseHelper.log(TAG, "onSizeChanged THEME " + curTheme);
    }

    @Subscribe
    public void onSizeEvent(final ViewSizeEvent event) {
        // Only requests whose targetClass equals the runtime class are answered, so an
        // InputViewPreview answers requests for InputViewPreview and not for InputView. The
        // callback runs through LayoutUtil.runOnLayout and reads the width and height at that
        // moment, not when the event was posted.
        if (event.targetClass.equals(this.getClass()))
            LayoutUtil.runOnLayout(this, new Runnable() {
                @Override
                public void run() {
                    event.callback.onSizeReady(InputView.this.getWidth(), InputView.this.getHeight());
                }
            });


    }

    @Subscribe
    public void onThemeChanged(AppManager.ThemeSwitch.End event) {
        FirebaseHelper.log(TAG, "onThemeChanged " + (event.theme != null ? event.theme.packageName : "null"));
    }

    @Subscribe
    public void onThemeChanging(AppManager.ThemeSwitch.Start event) {
        FirebaseHelper.log(TAG, "onThemeChanging ");

        // Only an animated background is replaced with the new theme's keyboard background, and
        // event.theme must be non-null. If the replacement is animated too, restartAnimation
        // starts it at the next layout.
        if (animationView != null) {
            if (animationView.getBackground() instanceof AnimationDrawable) {
                animationView.setBackgroundDrawable(event.theme.getKeyboardBackground());
            }
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        FirebaseHelper.log(TAG, "onWindowVisibilityChanged " + visibility);

        KeyboardEvent keyboardEvent = null;
        Class ctxClass = getContext().getClass();

        // VISIBLE posts window.visible and any other value (INVISIBLE or GONE) posts
        // window.hidden, tagged with the context's class. Otto delivers on the posting thread, so
        // this view's own onKeyboardEvent runs inside post when the view is registered.
        if (visibility == VISIBLE)
            keyboardEvent = new KeyboardEvent("window.visible", ctxClass);
        else
            keyboardEvent = new KeyboardEvent("window.hidden", ctxClass);

        GlobalEventBus.getBus().post(keyboardEvent);
    }

    @Subscribe
    public void reinit(final ReinitEvent event) {
        // The wrapper is dereferenced in every handled case, so it must not be null.
        ViewKeyboardWrapper keyboardWrapper = KeyboardSwitcher.getInstance().getKeyboardWrapper();
        switch (event.type) {
            case wholeThemeReset:
                if (additionalView != null) {
                    additionalView.refreshLayout();
                }
                // The reset runs before getKeyboard() is read, so reinit reaches whichever
                // keyboard the wrapper holds after the reset.
                KeyboardSwitcher.getInstance().resetKeyboard(false);

                // Any keyboard the wrapper holds must implement KeyboardContract, or the cast
                // throws a ClassCastException.
                if (keyboardWrapper.getKeyboard() != null)
                    ((KeyboardContract) keyboardWrapper.getKeyboard()).reinit();

                AppManager.getInstance(getContext()).getThemePrefs();
                SharedPreferences PrefsManager = PreferenceManager.getDefaultSharedPreferences(getContext());

                Drawable bgDrawable = AppManager.getInstance(getContext()).getCurrentTheme().getKeyboardBackground();
                Uri animUri = AppManager.getInstance(getContext()).getCurrentTheme().getRes().anim.uri;
                if (wholeView != null)
                    wholeView.setBackgroundDrawable(bgDrawable);
                break;
            // global and settings share one branch that only passes the settings change to the
            // keyboard.
            case global:
            case settings:
                if (keyboardWrapper.getKeyboard() != null)
                    ((KeyboardContract) keyboardWrapper.getKeyboard()).onSettingsChanged();
                break;
            // Refreshes the additional view and reinits the keyboard like the theme reset, but
            // without resetting the keyboard or the background. It then posts EditorEvents(2) for
            // ThemeEditorActivity subscribers.
            case keyboardLayoutReset: {
                Log.d(TAG, "received keyboardLayoutReset");
                if (additionalView != null) {
                    additionalView.refreshLayout();
                }
                if (keyboardWrapper.getKeyboard() != null)
                    ((KeyboardContract) keyboardWrapper.getKeyboard()).reinit();
                GlobalEventBus.getBus().post(new ThemeEditorActivity.EditorEvents(2));
                break;
            }
        }
    }

    @Subscribe
    public void resize(ResizeKeyboard.ResizeEndEvent re) {
        // Order: re-measure this view, let KeyboardSwitcher react to the resize, then reload the
        // keyboard through LatinIME.instance.
        requestLayout();
        KeyboardSwitcher.getInstance().onKeyboardResized();
        LatinIME.instance.loadKeyboard();
    }

    public void setBottomOffset(int offset) {
        bottomOffset = offset;
    }

    @Override
    public void setDrawingCacheEnabled(boolean enabled) {
        Log.d(TAG, "setDrawingCacheEnabled");
        super.setDrawingCacheEnabled(enabled);
    }

    public void setKeyboardGeometry(final int keyboardGeometry) {
        this.keyboardGeometry = keyboardGeometry;
    }

    /**
     * Only stores the value; it takes effect at the next onMeasure, which this setter does not
     * trigger.
     */
    public void setRequestedSize(int requestedSize) {
        this.requestedSize = requestedSize;
    }

    /**
     * Creating an instance is the action: while GiphyEvent's caller is not DEFAULT, the text is
     * applied to a static search string. That string is shared by all instances and emptied by
     * BackActionCall or by a GiphyEvent created with DEFAULT.
     */
    public static class AddCharActionCall {
        static String searchText = "";
        Object owner;


        public AddCharActionCall(Object owner, String text) {
            GiphyEvent.CALLER caller = GiphyEvent.getCaller();
            // With a DEFAULT caller the constructor does nothing, not even store the owner.
            if (caller != GiphyEvent.CALLER.DEFAULT) {
                this.owner = owner;

                // Both keywords match case-insensitively. delete drops the last character, so
                // "cat" becomes "ca", and posts only if something was removed; on empty text
                // nothing is posted.
                if (text.equalsIgnoreCase("delete")) {
                    if (searchText.length() > 0) {
                        searchText = searchText.substring(0, searchText.length() - 1);
                        GlobalEventBus.getBus().post(new GiphyEvent(this, caller));
                    }
                } else if (text.equalsIgnoreCase("enter")) {
                    // Posts the whole string as a query without clearing it.
                    GlobalEventBus.getBus().post(new SearchActionCall(this, searchText));
                } else {
                    // Any other text is appended whole, even several characters at once, so "ca"
                    // plus "t" gives "cat".
                    searchText += text;
                    // The event reuses the current caller, so the static caller keeps its value.
                    GlobalEventBus.getBus().post(new GiphyEvent(this, caller));
                }
                Log.d(TAG, "giphySearchText " + searchText);

            }
        }

        public static String getSearchText() {
            return searchText;
        }

        public static void clearSearchText() {
            searchText = "";
        }
    }

    public static class SearchActionCall {
        Object owner;
        String text;

        public SearchActionCall(Object owner, String text) {
            this.owner = owner;
            this.text = text;

            // Saves the query under the default-preferences key searchText when the object is
            // created. apply() writes to disk asynchronously, and getAppContext() must be
            // non-null.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());
            SharedPreferences.Editor prefsEditor = mPrefs.edit();
            prefsEditor.putString("searchText", this.text);
            prefsEditor.apply();

        }
    }

    public static class BackActionCall {
        Object owner;

        public BackActionCall(Object owner) {
            this.owner = owner;
            // Creating one empties the shared search string.
            AddCharActionCall.clearSearchText();
        }
    }

    public static class GiphyEvent {
        /**
         * Mode switch read by AddCharActionCall; every new GiphyEvent overwrites it with its
         * target.
         */
        static CALLER caller = CALLER.DEFAULT;

        public static CALLER getCaller() {
            return caller;
        }

        Object owner;


        public GiphyEvent(Object owner, CALLER callingTarget) {
            this.owner = owner;

            caller = callingTarget;
            // A DEFAULT target also empties the search string, so capture restarts from nothing
            // when a non-default caller is set again.
            if (caller == CALLER.DEFAULT)
                AddCharActionCall.clearSearchText();

        }

        /**
         * DEFAULT turns search-text capture off; GIPHY and STICKERS both turn it on.
         */
        public enum CALLER {DEFAULT, GIPHY, STICKERS}

        public static String getSearchText() {
            return AddCharActionCall.getSearchText();
        }

        public Object getOwner() {
            return owner;
        }


    }
}
