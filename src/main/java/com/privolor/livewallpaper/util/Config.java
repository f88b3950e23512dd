/*
 * Holds process-wide feature switches as enum constants, each with a mutable base flag, optional
 * dependencies on other switches and an optional Validator. isEnabled combines the three on every
 * call, walking dependencies recursively, so a switch is on only when its own flag, every non-null
 * dependency and its validator all agree. setEnabled changes just the one constant's flag.
 * Dependents pick up the change on their next isEnabled call because nothing is cached.
 */
package com.privolor.livewallpaper.util;

/**
 * Used to disabling new features during development or to enable/disable as needed.
 */
public enum Config {
    SHIFT_CYCLIC(true),
    VIDEO_SURFACE_TEXTURE(false),
    ACTIVATION_FLOW_REDESIGN(true),
    THEME_SELECTION_EVENTS(false),
    IMAGE_QUALITY_SPLIT_BY_DPI_AND_NETWORK(true),
    IMAGE_QUALITY_SMALL(false),
    THEME_SELECTION_ASYNC_MAX_PRIORITY(true),
    THEME_SELECTION_EXECUTOR_SERVICE(true),
    IMAGE_TASK_PICASSO(true),
    HTTP_USE_VOLLEY(true),
    ADS(true),
    ADS_SMART_LOCKER(false),
    SDK_FACEBOOK(true),
    /**
     * Needs both ADS and SDK_FACEBOOK. With its own flag false it stays off, and so does every
     * switch that lists it directly or through ADS_FACEBOOK_BANNER, such as
     * ADS_FACEBOOK_BANNER_TAB_TOP, despite their true flags.
     */
    ADS_FACEBOOK(false, ADS, SDK_FACEBOOK),
    ADS_FACEBOOK_INTERSTITIAL(false, ADS_FACEBOOK),
    /**
     * Its validator always returns false, so this switch and ADS_FACEBOOK_LOCAL_BANNER, which
     * depends on it, report disabled even after setEnabled(true).
     */
    ADS_FACEBOOK_MEDIA_VIEW_TEST(false, new Validator() {
        @Override
        public boolean isValid() {
            return false;
        }
    }, ADS_FACEBOOK),
    ADS_FACEBOOK_LOCAL_BANNER(false, ADS_FACEBOOK, ADS_FACEBOOK_MEDIA_VIEW_TEST),
    ADS_FACEBOOK_DISABLED_DURING_THEME_SWITCH(true),
    ADS_FACEBOOK_BANNER(true, ADS_FACEBOOK),
    ADS_FACEBOOK_BANNER_TAB_TOP(true, ADS_FACEBOOK_BANNER),

    ADS_ADMOB(true),
    ADS_ADMOB_INTERSTITIAL(false, ADS_ADMOB),
    ADS_ADMOB_BANNER_NATIVE(true, ADS_ADMOB),
    ADS_ADMOB_BANNER_NATIVE_EXPRESS(false, ADS_ADMOB),
    SHARE_FACEBOOK_THEME_ON_CLOSE(false, SDK_FACEBOOK),

    SHARE_FACEBOOK_THEME_ON_CLOSE_COOLDOWN(true, SHARE_FACEBOOK_THEME_ON_CLOSE),

    FACEBOOK_LIKE_VIEW_IN_V1_SHARE(false),
    LIKE_FACEBOOK_PAGE_ON_CLOSE(true),

    FACEBOOK_NATIVE_LIKE(true),
    ADS_FLYMOB(false, ADS),
    ADS_FLYMOB_INTERSTITIAL(false, ADS_FLYMOB),

    ADS_MOPUB(false, ADS),
    ADS_MOPUB_INTERSTITIAL(false, ADS_MOPUB),

    ANALYTICS_ONESIGNAL(true),
    ANALYTICS_GOOGLE(true),
    ANALYTICS_FACEBOOK(true),
    SDK_ONEAUDIENCE(false),
    SDK_FABRIC(true),
    SDK_SOCIAL_ONEPLUS_GOOGLE(true),
    VIDEO_PLAYER_LE_BEST(false),
    VIDEO_SPEED_TEST(true, VIDEO_PLAYER_LE_BEST),
    GRIDVIEW_ADAPTER_VALIDATE_TOUCH(true),

    THEME_ROW_CAROUSEL(true),
    THEME_ROW_CAROUSEL_SORT_BY_POPULARITY(true, THEME_ROW_CAROUSEL),
    THEME_ROW_NEW_CATEGORY_HEADER(false),

    TAB_TOP_ITEM_FOOTER(false),

    DETAIL_PAGE_VIDEO(true),
    DETAIL_PAGE_VIDEO_FRAGMENT(true, DETAIL_PAGE_VIDEO),

    THEME_PLAYER_YOUTUBE_API(false),
    THEME_PLAYER_WEB_VIEW(false),

    IMAGE_TASK_QUEUE_SEQUENTIAL(false),
    IMAGE_TASK_RETRY(true),
    KEYBOARD_ADDITIONAL_VIEW_MENU(true),
    UPDATE_STORE_CHECK(true),

    NETWORK_LIST_PRELOAD_IMAGES(false),
    DEBUG_OPTIMIZE(false),

    NOTIFICATION_DAILY_RECOMMENDED_APP(true),
    NOTIFICATION_DAILY_RECOMMENDED_APP_SHOWS_TOP(true),

    DETAIL_SKIP_TO_STORE(false),

    RATE_US_DIALOG(true),

    ENABLE_GIPHY(true),
    INTERSTITIAL_SIMULTANEOUS_LAUNCH(true),

    DETAIL_VIDEO_AUTOPLAY(true),

    SHARE_TO_GET_GIFT(
            false),

    KEYBOARD_MENU_THEME_LIST_NAVBAR(false),

    THEME_OF_DAY_OPEN_WITH_AD(false),

    THEMES_FROM_LOCAL_DISK(false),

    THEMES_FROM_LOCAL_DISK_READ(true),

    THEMES_FROM_CUSTOM_LOCAL_DISK(true),

    AD_REFRESHES_EVERY_TIME_QUICKMENU_IS_OPENED(false),

    NO_REQUEST_HTTP_WHEN_DOWNLOAD_THEMES_TO_LOCAL_DISK_ONLY_REFRESH_VIEW(
            true),

    APP_RATING(true),

    DOWNLOAD_OVER_WI_FI_ONLY(true),

    DETAIL_PAGE_SWIPE_INSIDE(false),

    DETAIL_CAROUSEL(true),

    SMART_LOCKER(false),
    SLIDE_TO_MOVE_CURSOR(true),
    ADS_JELLY_BEAR_LOCAL_VIDEO(false),

    LIVE_WALLPAPER_OPEN_WITH_DEEP_LINK(true),

    DETAIL_AD_NATIVE_ON_TOP(false),

    DETAIL_AD_NATIVE_IN_LAYOUT(false),

    IAP_REQUIRE_GEMS_TO_DOWNLOAD_THEME(true),

    REWARDED_VIDEO_IN_DETAIL(false),
    VIDEO_PROVIDER_ADMOB(true),
    VIDEO_PROVIDER_STANDALONE_APPLOVIN(false),
    VIDEO_PROVIDER_STANDALONE_VUNGLE(
            false),
    VIDEO_PROVIDER_FYBER(false),

    DRAWER(true),

    SHARE_LOCAL_THEME(false),

    REALM_DB(false),
    DEEP_LINK_FTUE(true),
    CUSTOM_THEME_LAYER_DRAWABLE(false),
    ;

    private boolean enabled;
    /**
     * Null for constants built with the one-argument constructor, which areDependenciesEnabled
     * treats as no requirement.
     */
    private Config[] dependencies;
    /**
     * Null unless the three-argument constructor supplied one; null counts as valid.
     */
    private Validator validator;

    Config(boolean enabled) {
        this.enabled = enabled;
    }

    Config(boolean enabled, Config... dependencies) {
        this.enabled = enabled;
        this.dependencies = dependencies;
        this.validator = null;
    }

    /**
     * Delegates first so the dependencies are stored, then overwrites the validator that the
     * delegate set to null.
     */
    Config(boolean enabled, Validator validator, Config... dependencies) {
        this(enabled, dependencies);
        this.validator = validator;
    }

    /**
     * Are all dependencies enabled?
     */
    public boolean areDependenciesEnabled() {
        if (dependencies != null) {
            for (Config dependency : dependencies) {
                // Null entries are skipped rather than failing the check.
                if (dependency != null) {
                    if (!dependency.isEnabled()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Is the config turned on? Also checks that dependencies are enabled.
     */
    public boolean isEnabled() {
        // Short-circuits: a false base flag skips the dependency walk and the validator entirely,
        // and a failed dependency skips the validator.
        return enabled && areDependenciesEnabled() && areValidatorsEnabled();
    }

    private boolean areValidatorsEnabled() {
        if (validator == null) return true;
        return validator.isValid();
    }

    /**
     * Affects every caller in the process, since the constant is a single shared instance; its
     * dependencies and validator are untouched.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Adds a runtime condition, evaluated on each isEnabled call after the flag and the
     * dependencies pass.
     */
    public interface Validator {
        boolean isValid();
    }
}
