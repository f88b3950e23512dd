/*
 * Builds the keyboard's GIF and sticker panel: a horizontal strip of hashtag tabs, a search/close
 * icon, and a recycler that shows results. Tapping a tab shows the progress bar and asks
 * GiphyDownloader for trending items or a tag search; "recents" is instead read from shared
 * preferences. Results come back through onResults, which updates the recycler and the tab colours
 * on the main thread. The tab strip is swapped between the GIF tabs, the sticker tabs, a single
 * search label, and a "No results found" message. The static pendingQuery and pendingSearch let
 * other code queue a search that runs on the next visibility change.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardSwitcher;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.inputmethod.latin.utils.ResourceUtils;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.Constants;
import com.privolor.keyboard.ui.KeyboardEvent;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class WholeGiphyAndStickersView extends RelativeLayout implements GiphyDownloader.GiphyResponse {
    /**
     * Static, so a query set from anywhere is picked up by whichever instance next changes
     * visibility; it is cleared once the search is sent.
     */
    public static String pendingQuery;
    /**
     * When true, the next visibility change replaces the tab strip with the pendingQuery label
     * before the search runs.
     */
    public static boolean pendingSearch;
    /**
     * Raw static lists of String tags, rebuilt by every instance's initTags and cast back to
     * String when the tabs are built.
     */
    static ArrayList gifTags;
    static ArrayList stickerTags;
    private KeyboardActionListener keyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;
    HorizontalScrollView tabsScroll;
    LinearLayout trendingTabs;
    LinearLayout stickerTabs;
    /**
     * Tab that was selected before the current one, so its text can be dimmed once new results
     * arrive.
     */
    TextView previousTab;
    TextView selectedTab;
    ProgressBar progressBar;
    TextView noResultsText;
    ImageView searchIcon;
    GiphyRecyclerView recycler;
    GiphyDownloader downloader;
    Gson gson;
    /**
     * True while the GIF tab set is active and false for stickers; it decides which search a
     * pending query runs and which tab set the close icon restores.
     */
    public boolean showingTabs = true;
    Context context;
    int height;

    public WholeGiphyAndStickersView(Context context, int height) {
        super(context);
        this.context = context;
        this.height = height;
        // The panel takes the given height minus one action-bar height and sits directly above the
        // emoji action bar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height - getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height));
        params.addRule(RelativeLayout.ABOVE, R.id.emoji_action_bar);
        setLayoutParams(params);
        initViews();
    }

    /**
     * Inflates giphy_layout into this view, sizes the tab strip and the recycler holder, and
     * creates the downloader with this view as its result callback.
     */
    private void initViews() {
        inflate(this.context, R.layout.giphy_layout, this);
        this.tabsScroll = findViewById(R.id.horizontalTabsLayout);
        this.searchIcon = findViewById(R.id.search_giphy);
        this.recycler = findViewById(R.id.giphy_recycler);
        this.progressBar = findViewById(R.id.progress_recyclerview);
        this.noResultsText = findViewById(R.id.no_gifs);
        RelativeLayout giphyHolder = findViewById(R.id.recycler_view_holder);
        // The tab strip is one action-bar height tall and fills the width left of the search icon.
        RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height));
        scrollViewParams.addRule(RelativeLayout.LEFT_OF, R.id.search_giphy);
        this.tabsScroll.setLayoutParams(scrollViewParams);

        this.gson = new Gson();
        Resources resources = getResources();

        int panelHeight = ResourceUtils.getKeyboardHeight(getContext()) + resources.getDimensionPixelSize(R.dimen.suggestions_strip_height);
        bindSearchIcon();
        // Recycler holder height = keyboard height + suggestion strip height - 2 action-bar
        // heights - 2 px; e.g. 600 + 40 - 2*48 - 2 = 542 px.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, panelHeight - (getResources().getDimensionPixelOffset(R.dimen.emoji_giphy_action_height) * 2) - 2);
        params2.addRule(RelativeLayout.BELOW, R.id.upperDivider);
        giphyHolder.setLayoutParams(params2);
        // The downloader reports back through onResults, so it must exist before any tab is
        // clicked.
        downloader = new GiphyDownloader(this.context, this);

        initTags();
        refreshTheme();


    }

    /**
     * Rebuilds both shared tag lists. Order matters because showTabs clicks child 0, so "trending"
     * must stay first. "recents" appears only if saved items exist at build time.
     */
    private void initTags() {
        gifTags = new ArrayList<>();
        stickerTags = new ArrayList<>();

        gifTags.add("trending");
        // The recents check is made once here; tabs built later from this list will not gain or
        // lose "recents" if the saved data changes.
        if (hasRecents()) {
            gifTags.add("recents");
        }
        gifTags.add("happy");
        gifTags.add("great");
        gifTags.add("sleepy");
        gifTags.add("yes");
        gifTags.add("no");
        gifTags.add("party");
        gifTags.add("angry");
        gifTags.add("facepalm");
        gifTags.add("popcorn");
        gifTags.add("win");
        gifTags.add("dance");
        gifTags.add("clap");
        gifTags.add("bravo");
        gifTags.add("kiss");
        gifTags.add("bye");
        gifTags.add("wink");
        gifTags.add("amazing");
        gifTags.add("aww");
        gifTags.add("gtfo");
        gifTags.add("cool");
        gifTags.add("bored");
        gifTags.add("sad");
        gifTags.add("hugs");
        gifTags.add("sorry");
        gifTags.add("crazy");

        stickerTags.add("trending");
        if (hasRecents()) {
            stickerTags.add("recents");
        }
        stickerTags.add("happy");
        stickerTags.add("great");
        stickerTags.add("sleepy");
        stickerTags.add("yes");
        stickerTags.add("no");
        stickerTags.add("party");
        stickerTags.add("angry");
        stickerTags.add("facepalm");
        stickerTags.add("popcorn");
        stickerTags.add("win");
        stickerTags.add("dance");
        stickerTags.add("clap");
        stickerTags.add("bravo");
        stickerTags.add("kiss");
        stickerTags.add("bye");
        stickerTags.add("wink");
        stickerTags.add("amazing");
        stickerTags.add("aww");
        stickerTags.add("gtfo");
        stickerTags.add("cool");
        stickerTags.add("bored");
        stickerTags.add("sad");
        stickerTags.add("hugs");
        stickerTags.add("sorry");
        stickerTags.add("crazy");

    }

    private void refreshTheme() {

    }

    /**
     * Shows the GIF tabs, which also loads trending GIFs through the first tab's click, then
     * records GIF mode.
     */
    private void selectGifTabs() {
        showTabs(1);
        showingTabs = true;

    }

    /**
     * Same as selectGifTabs but for stickers, leaving showingTabs false so pending queries search
     * stickers.
     */
    private void selectStickerTabs() {
        showTabs(2);
        showingTabs = false;
    }

    /**
     * Called by GiphyDownloader; every branch hides the progress bar, but each branch reports an
     * empty outcome differently.
     */
    @Override
    public void onResults(final List results) {
        /*This should be run in Main Thread*/
        post(new Runnable() {
            public void run() {
                // A null list shows the no-results text over an emptied recycler and keeps the tab
                // strip.
                if (results == null) {
                    WholeGiphyAndStickersView.this.noResultsText.setVisibility(VISIBLE);
                    WholeGiphyAndStickersView.this.progressBar.setVisibility(GONE);
                    WholeGiphyAndStickersView.this.recycler.updateGifs(new ArrayList(0));
                } else if (results.size() == 0) {
                    WholeGiphyAndStickersView.this.showNoResults();
                    WholeGiphyAndStickersView.this.progressBar.setVisibility(GONE);
                } else {
                    WholeGiphyAndStickersView.this.recycler.updateGifs(results);
                    WholeGiphyAndStickersView.this.progressBar.setVisibility(GONE);
                    // Needs selectedTab to have been set by a tab click before a non-empty result
                    // arrives. The selected tab turns full white, and the previous one turns white
                    // with 0x99 alpha, about 60% opacity.
                    WholeGiphyAndStickersView.this.selectedTab.setTextColor(Color.parseColor("#ffffff"));
                    if (!(WholeGiphyAndStickersView.this.previousTab == null || WholeGiphyAndStickersView.this.previousTab.equals(WholeGiphyAndStickersView.this.selectedTab))) {
                        WholeGiphyAndStickersView.this.previousTab.setTextColor(Color.parseColor("#99ffffff"));
                    }
                }
            }
        });
    }

    /*True once recent gifs or stickers have been saved*/
    protected boolean hasRecents() {
        // A missing key falls back to the empty string, so no saved data counts as no recents.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit();
        return !prefs.getString("recent_gifs_and_stickers", "").equals("");
    }

    /**
     * Codes other than -13 and -14 are ignored.
     */
    public void onCustomCode(int code) {
        if (code == -13) { // gif
            selectGifTabs();
        } else if (code == -14) { // sticker
            selectStickerTabs();
        }
    }

    /**
     * Reached only from the "recents" tab, which exists only if hasRecents was true when the tags
     * were built. The JSON is turned into a SavedGiphyHolder and shown at once, with the same tab
     * colouring as onResults, without going through the downloader.
     */
    protected void loadRecents() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        prefs.edit();
        SavedGiphyHolder holder = this.gson.fromJson(prefs.getString("recent_gifs_and_stickers", ""), SavedGiphyHolder.class);
        this.recycler.updateGifs(holder.getGifs());
        this.progressBar.setVisibility(GONE);
        this.selectedTab.setTextColor(Color.parseColor("#ffffff"));
        if (this.previousTab != null && !this.previousTab.equals(this.selectedTab)) {
            this.previousTab.setTextColor(Color.parseColor("#99ffffff"));
        }
    }

    /**
     * Swaps the tab strip for a single "#query" label and turns the search icon into a close
     * button that brings the tabs back.
     */
    protected void showSearchTerm(final String query) {
        this.tabsScroll.removeAllViews();
        TextView view = new TextView(this.context);
        // Plus signs become spaces, so "funny+cat" is shown as "#funny cat".
        String query2 = query.replace("+", " ");
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setText("#" + query2);
        Typeface robotoRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        view.setTextSize(18.0f);
        view.setTypeface(robotoRegular);
        view.setPadding(8, 0, 8, 0);
        view.setTextColor(Color.parseColor("#ffffff"));
        this.tabsScroll.addView(view);
        // Closes the search input and shows the GIF panel again, so the label appears in place of
        // the search box.
        LatinIME.instance.closeSearchInput();
        LatinIME.instance.showGiphyPanel();
        this.searchIcon.setImageDrawable(getResources().getDrawable(com.privolor.keyboard.theme.supercolor.R.drawable.ic_close_gifs));
        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Restores the GIF tabs in GIF mode and the sticker tabs otherwise; the else-if
                // always matches when the first test fails. Restoring tabs clicks the first tab,
                // so trending is reloaded.
                if (WholeGiphyAndStickersView.this.showingTabs) {
                    WholeGiphyAndStickersView.this.showTabs(1);
                } else if (!WholeGiphyAndStickersView.this.showingTabs) {
                    WholeGiphyAndStickersView.this.showTabs(2);
                }
                // Rebinding is needed because this listener replaced the one that opens search.
                WholeGiphyAndStickersView.this.bindSearchIcon();
                WholeGiphyAndStickersView.this.searchIcon.setImageDrawable(WholeGiphyAndStickersView.this.getResources().getDrawable(R.drawable.ic_search_gifs));
            }
        });
    }

    /**
     * A value of 1 shows GIF tabs; any other value shows sticker tabs. Each tab set is built once
     * from the static tag list and cached, then reattached on later calls.
     */
    protected void showTabs(int which) {
        // A HorizontalScrollView holds only one direct child, and a cached tab row must be
        // detached before it is added again, so the strip is cleared first.
        this.tabsScroll.removeAllViews();
        int i;
        if (which != 1) {
            if (this.stickerTabs == null) {
                this.stickerTabs = new LinearLayout(this.context);
                FrameLayout.LayoutParams tabsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.stickerTabs.setGravity(Gravity.CENTER_VERTICAL);
                this.stickerTabs.setLayoutParams(tabsParams);
                this.stickerTabs.setOrientation(LinearLayout.HORIZONTAL);
                for (i = 0; i < stickerTags.size(); i++) {
                    TextView view = new TextView(this.context);
                    // A new Typeface is loaded from assets for every tab as it is built.
                    Typeface robotoRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
                    view.setTextSize(18.0f);
                    view.setTypeface(robotoRegular);
                    view.setPadding(8, 0, 8, 0);
                    view.setTextColor(Color.parseColor("#99ffffff"));
                    final TextView tab = view;
                    // The raw tag is kept as the view's tag, while the label shows it with a
                    // leading "#".
                    view.setTag(stickerTags.get(i));
                    final String tag = (String) stickerTags.get(i);
                    view.setText("#" + tag);
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            WholeGiphyAndStickersView.this.progressBar.setVisibility(View.VISIBLE);
                            WholeGiphyAndStickersView.this.noResultsText.setVisibility(View.GONE);
                            // The old selection moves into previousTab only when one exists, so
                            // the first click leaves previousTab null and nothing is dimmed.
                            if (WholeGiphyAndStickersView.this.selectedTab != null) {
                                WholeGiphyAndStickersView.this.previousTab = WholeGiphyAndStickersView.this.selectedTab;
                            }
                            WholeGiphyAndStickersView.this.selectedTab = tab;
                            // Tags are routed by value: "trending" loads trending stickers,
                            // "recents" reads saved items, and any other tag is used as the search
                            // term.
                            if ("trending".equals(tag)) {
                                WholeGiphyAndStickersView.this.downloader.loadTrendingStickers();
                            } else if ("recents".equals(tag)) {
                                WholeGiphyAndStickersView.this.loadRecents();
                            } else {
                                WholeGiphyAndStickersView.this.downloader.searchStickers(tag);
                            }
                        }
                    });
                    this.stickerTabs.addView(view);
                }
                this.tabsScroll.removeAllViews();
                this.tabsScroll.addView(this.stickerTabs);
            } else {
                this.tabsScroll.removeAllViews();
                this.tabsScroll.addView(this.stickerTabs);
            }
            // Clicking the first tab, "trending" by initTags' order, starts a load every time the
            // tabs are shown.
            this.stickerTabs.getChildAt(0).performClick();
        } else {
            if (this.trendingTabs == null) {
                this.trendingTabs = new LinearLayout(this.context);
                FrameLayout.LayoutParams tabsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                this.trendingTabs.setLayoutParams(tabsParams);
                this.trendingTabs.setGravity(Gravity.CENTER_VERTICAL);
                this.trendingTabs.setOrientation(LinearLayout.HORIZONTAL);
                for (i = 0; i < gifTags.size(); i++) {
                    TextView view = new TextView(this.context);
                    // Same tab construction and click routing as the sticker branch, but using the
                    // GIF calls on the downloader.
                    view.setTag(gifTags.get(i));
                    Typeface robotoRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
                    view.setTextSize(18.0f);
                    view.setPadding(8, 0, 8, 0);
                    view.setTypeface(robotoRegular);
                    view.setTextColor(Color.parseColor("#99ffffff"));
                    final TextView tab = view;
                    final String tag = (String) gifTags.get(i);
                    view.setText("#" + tag);
                    view.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            WholeGiphyAndStickersView.this.progressBar.setVisibility(View.VISIBLE);
                            WholeGiphyAndStickersView.this.noResultsText.setVisibility(View.GONE);
                            if (WholeGiphyAndStickersView.this.selectedTab != null) {
                                WholeGiphyAndStickersView.this.previousTab = WholeGiphyAndStickersView.this.selectedTab;
                            }
                            WholeGiphyAndStickersView.this.selectedTab = tab;
                            if ("trending".equals(tag)) {
                                WholeGiphyAndStickersView.this.downloader.loadTrendingGifs();
                            } else if ("recents".equals(tag)) {
                                WholeGiphyAndStickersView.this.loadRecents();
                            } else {
                                WholeGiphyAndStickersView.this.downloader.searchGifs(tag);
                            }
                        }
                    });
                    this.trendingTabs.addView(view);
                }
                this.tabsScroll.removeAllViews();
                this.tabsScroll.addView(this.trendingTabs);
            } else {
                this.tabsScroll.removeAllViews();
                this.tabsScroll.addView(this.trendingTabs);
            }
            // As with stickers, showing GIF tabs always reloads trending GIFs through the first
            // tab.
            this.trendingTabs.getChildAt(0).performClick();
        }
    }

    /**
     * Replaces the tab strip with a message and gives the search icon the same close behaviour as
     * showSearchTerm, so the user can get the tabs back.
     */
    protected void showNoResults() {
        this.tabsScroll.removeAllViews();
        TextView view = new TextView(this.context);
        view.setText("No results found");
        Typeface robotoRegular = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        view.setTextSize(18.0f);
        view.setTypeface(robotoRegular);
        view.setPadding(8, 0, 8, 0);
        view.setTextColor(Color.parseColor("#ffffff"));
        this.tabsScroll.addView(view);
        this.searchIcon.setImageDrawable(getResources().getDrawable(com.privolor.keyboard.theme.supercolor.R.drawable.ic_close_gifs));
        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Restores the tab set for the current mode; this clicks its first tab and reloads
                // trending.
                if (WholeGiphyAndStickersView.this.showingTabs) {
                    WholeGiphyAndStickersView.this.showTabs(1);
                } else if (!WholeGiphyAndStickersView.this.showingTabs) {
                    WholeGiphyAndStickersView.this.showTabs(2);
                }
                WholeGiphyAndStickersView.this.bindSearchIcon();
                WholeGiphyAndStickersView.this.searchIcon.setImageDrawable(WholeGiphyAndStickersView.this.getResources().getDrawable(R.drawable.ic_search_gifs));
            }
        });
    }

    /**
     * Sets the search icon's default action: open the search input through KeyboardSwitcher and
     * log a search analytics event. This must be rebound after the close action replaces it.
     */
    protected void bindSearchIcon() {
        this.searchIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                KeyboardSwitcher.getInstance().openGiphySearch();
                AnalyticsEvent.sendEventWithParams(Constants.ScreenAnalytics.GIPHY_SEARCH, null);
            }
        });
    }

    @Subscribe
    public void on(AppManager.SelectedThemeChanged object) {
        refreshTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach means the @Subscribe methods receive
        // events only while the view is in a window.
        GlobalEventBus.register(this);
        refreshTheme();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs the same view setup when the framework finishes inflating this view from XML.
        initViews();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // This fires for visibility changes of this view or any ancestor, whatever the new
        // visibility.
        super.onVisibilityChanged(changedView, visibility);
        /*A search queued while the view was not shown is displayed and run here*/
        if (pendingSearch) {
            // The label is shown before pendingQuery is cleared below, because showSearchTerm
            // reads it.
            showSearchTerm(pendingQuery);
            pendingSearch = false;
        }

        // Runs a search with the queued query in the current mode, then clears it so it runs only
        // once.
        if (pendingQuery != null) {
            if (this.showingTabs) {
                this.downloader.searchGifs(pendingQuery);
            } else {
                this.downloader.searchStickers(pendingQuery);
            }
            pendingQuery = null;

        }
    }

    public void setKeyboardActionListener(KeyboardActionListener listener) {
        keyboardActionListener = listener;
    }

    @Subscribe
    public void on(KeyboardEvent event) {
        final String action = event.action;
        // Only the "window.visible" action is handled; all other keyboard events are ignored.
        switch (action) {
            case "window.visible":
                refreshTheme();
                break;
        }

    }
}
