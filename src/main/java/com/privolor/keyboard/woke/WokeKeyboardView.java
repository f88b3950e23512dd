/*
 * Draws an input-method keyboard on a GL surface and handles its touch input. Keyboards and themes
 * are drawn into bitmaps and handed to a WokeKeyboardRenderer through queueEvent, while touches go
 * to PointerTracker, which calls back into this view as its key event handler and drawing proxy.
 * Key previews and more-keys panels are built as ordinary Android views and shown on a
 * WokeOverlayView that is attached to the enclosing InputView. An animated theme background is
 * played by ExoPlayer onto a SurfaceTexture supplied by the renderer; creating and stopping the
 * player run on the main looper and share the synchronized mVideoPlaying flag. reloadTheme has to
 * run before setKeyboard, because it creates the key timer handler, key detector and draw objects
 * that setKeyboard uses.
 */
package com.privolor.keyboard.woke;

import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.otto.Subscribe;
import com.privolor.keyboard.AppManager;
import com.privolor.keyboard.inputmethod.accessibility.AccessibilityUtils;
import com.privolor.keyboard.inputmethod.accessibility.AccessibleKeyboardViewProxy;
import com.privolor.keyboard.inputmethod.annotations.ExternallyReferenced;
import com.privolor.keyboard.inputmethod.keyboard.Key;
import com.privolor.keyboard.inputmethod.keyboard.KeyDetector;
import com.privolor.keyboard.inputmethod.keyboard.KeyTimerHandler;
import com.privolor.keyboard.inputmethod.keyboard.Keyboard;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardActionListener;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardContract;
import com.privolor.keyboard.inputmethod.keyboard.KeyboardDraw;
import com.privolor.keyboard.inputmethod.keyboard.MoreKeysKeyboard;
import com.privolor.keyboard.inputmethod.keyboard.MoreKeysKeyboardView;
import com.privolor.keyboard.inputmethod.keyboard.MoreKeysPanel;
import com.privolor.keyboard.inputmethod.keyboard.PointerTracker;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyVisualAttributes;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardIconsSet;
import com.privolor.keyboard.inputmethod.keyboard.internal.NonDistinctMultitouchHelper;
import com.privolor.keyboard.inputmethod.latin.AudioAndHapticFeedbackManager;
import com.privolor.keyboard.inputmethod.latin.InputView;
import com.privolor.keyboard.inputmethod.latin.LatinImeLogger;
import com.privolor.keyboard.inputmethod.latin.SuggestedWords;
import com.privolor.keyboard.inputmethod.latin.settings.Settings;
import com.privolor.keyboard.inputmethod.latin.utils.CollectionUtils;
import com.privolor.keyboard.inputmethod.latin.utils.CoordinateUtils;
import com.privolor.keyboard.inputmethod.latin.utils.StaticInnerHandlerWrapper;
import com.privolor.keyboard.inputmethod.latin.utils.UsabilityStudyLogUtils;
import com.privolor.keyboard.model.Theme;
import com.privolor.keyboard.model.theme.ThemeResourceDict;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.utils.FirebaseHelper;
import com.privolor.keyboard.ui.view.CustomThemeMoreKeysContainer;
import com.privolor.keyboard.ui.view.CustomThemeTextView;
import com.privolor.keyboard.ui.view.ResizeKeyboard;
import com.privolor.keyboard.utils.ConstantHelper;
import com.privolor.keyboard.utils.ExoplayerUtils;
import com.privolor.keyboard.utils.ImgCallback;

import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

import live.wallpaper.widgets3d.R;

/**
 * Construction only sets up the renderer and bus registration. onTouchEvent returns false until
 * setKeyboard has given the view a keyboard, and previews need setKbdHolderV to have been called
 * first.
 */
public class WokeKeyboardView extends WokeGLView
        implements KeyboardContract, PointerTracker.KeyEventHandler,
        PointerTracker.DrawingProxy,
        WokeKeyboardRenderer.VideoTextureListener,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = WokeKeyboardView.class.getSimpleName();
    /**
     * Text metrics for key labels. applyKeyboardLayout refreshes them from the view's and then the
     * keyboard's visual attributes, and createKeyPaint and the preview text size read them.
     */
    protected final KeyDrawParams mKeyDrawParams = new KeyDrawParams();
    /**
     * Built more-keys keyboards, keyed by their parent Key. Because the keys are weak, an entry
     * can go once its Key is no longer referenced. setKeyboard, reloadKeyboard and reset clear the
     * map so that panels are never built from keys of an old keyboard.
     */
    protected final WeakHashMap mMoreKeysKeyboardCache = CollectionUtils.newWeakHashMap();
    protected Theme mTheme;
    protected SharedPreferences mPrefs = null;
    private Drawable mKeyBackground;
    private int mKeyColor;

    /**
     * Texture the current player renders into. It carries this view as frame listener until the
     * first frame is seen, and stopPlaying detaches it.
     */
    private SurfaceTexture mVideoTexture;
    /**
     * Set by refreshTheme and cleared when the window is hidden, so the theme is refreshed again
     * on the next VISIBLE change.
     */
    private boolean mThemeLoaded;
    /**
     * Written by the renderer's start-animation callbacks; volatile so that a write on one thread
     * is seen by reads on another.
     */
    private volatile boolean mStartAnimating;
    /**
     * True between ResizeStartEvent and ResizeCompleteEvent. onTouchEvent refuses touches while it
     * is set.
     */
    private boolean mResizing;
    /**
     * Guarded by this object's lock. loadVideoBackground sets it before posting player creation,
     * and setPlayer or stopPlaying clears it, so a player that finishes building after a stop is
     * released instead of kept.
     */
    private boolean mVideoPlaying;


    private boolean mSpecialKeyEnabled;
    private boolean mCenterPreview;
    protected boolean mCustomColor;
    protected int mKeyTextColor;

    private float mKeyHintLetterPadding;
    private float mKeyShiftedLetterHintPadding;
    private float mSpacebarTextRatio;
    private float mVerticalCorrection;
    private int mKeyLabelHorizontalPadding;
    private int mLanguageSpacebarMargin;

    /**
     * Delay in milliseconds that postShowSuggestions passes to the drawing handler.
     */
    private int mSuggestionDelay;
    /**
     * Starts as the preview dismiss timeout attribute and is replaced by the user's popup dismiss
     * delay in setKeyPreviewConfig. scheduleLongPress waits this long before dismissing the
     * pointer's preview.
     */
    private int mLongPressTimeout;
    /**
     * Added to the key's top edge when placing a preview; a positive value moves the preview down.
     */
    private int mKeyPreviewOffset;
    private int mKeyPreviewHeight;
    /**
     * Layout for default previews. Zero turns previews off in loadKeyboardAttributes and makes
     * createDefaultPreview fall back to a plain TextView.
     */
    private int mKeyPreviewLayoutId;
    /**
     * Loaded from the active and idle animator attributes and targeted at this view.
     * startPressAnimation and startIdleAnimation pass progress between the two through
     * transferAnimation.
     */
    private ObjectAnimator mFirstAnimator;
    private ObjectAnimator mSecondAnimator;
    /**
     * Holder view that hosts more-keys panels and whose window position anchors key previews. It
     * must be set through setKbdHolderV before a preview or panel is shown.
     */
    private View mKbdHolderView;
    /**
     * Main-looper handler. Player creation, video loading and stopping are posted here so they run
     * in posting order on one thread.
     */
    private Handler mMainHandler;
    private ExoPlayer mPlayer;
    /**
     * Carries the delayed preview-dismiss and suggestion messages that DrawingHandler handles.
     */
    private DrawingHandler mDrawingHandler = new DrawingHandler(this);
    /**
     * Draws key previews and more-keys panels above the GL surface. It is created lazily in
     * applyKeyboardToRenderer, and every read checks it for null.
     */
    private WokeOverlayView mOverlayView;
    /**
     * Bitmap painter for more-keys keyboards; mKeyboardDraw paints the main keyboard.
     * createKeyboardDraws builds both with the same parameters.
     */
    private KeyboardDraw mMoreKeysDraw;
    private KeyboardDraw mKeyboardDraw;
    private KeyboardActionListener mKeyboardActionListener;
    private KeyDetector mKeyDetector;
    private KeyTimerHandler mKeyTimerHandler;
    private MoreKeysPanel mMoreKeysPanel;
    protected Keyboard mKeyboard;
    private WokeKeyboardRenderer mRenderer;
    private View mMoreKeysContainer;
    private Uri mVideoUri;
    /**
     * Reused buffer for the holder view's window position in showKeyPreview.
     */
    private int[] mLocationInWindow = CoordinateUtils.newInstance();
    /**
     * Preview geometry shared with MoreKeysKeyboard.Builder. showKeyPreview writes the visible
     * size and offset, and showMoreKeysPanel reads mPreviewVisibleOffset to place a panel.
     */
    private KeyPreviewDrawParams mKeyPreviewParams = new KeyPreviewDrawParams();
    protected Typeface mKeyTypeface;
    protected Typeface mBoldTypeface;

    private KeyVisualAttributes mKeyVisualAttributes;


    /**
     * Cleared when no preview layout is configured; otherwise setKeyPreviewConfig sets it from the
     * user's preview setting.
     */
    private boolean mKeyPreviewEnabled = true;

    /**
     * Key with code 32, the space character, found in setKeyboard. While it is null, redraw
     * requests for the spacebar do nothing because invalidateKey ignores null.
     */
    private Key mSpacebarKey;
    /**
     * Time in milliseconds of each key code's last press, written when a pressed key is
     * invalidated and read on release to decide whether to delay the release animation.
     */
    private HashMap mKeyPressTimes = new HashMap();

    /**
     * Set only when the device lacks distinct multitouch or the force_non_distinct_multitouch
     * preference is on. onTouchEvent then passes events to it instead of handlePointerEvent.
     */
    private NonDistinctMultitouchHelper mMultitouchHelper;

    /**
     * The superclass gets the attributes; this constructor only prepares the renderer. Theme
     * values and the keyboard come later through reloadTheme and setKeyboard.
     */
    public WokeKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    /**
     * Moves an animation from src to dst at the mirrored point. Example: src is started at
     * fraction 0.3 and dst lasts 200 ms, so progress is 0.7 and dst starts at 140 ms. If src is
     * not running, dst starts from 0. A null on either side does nothing.
     */
    private static void transferAnimation(final ObjectAnimator src, final ObjectAnimator dst) {
        if (src == null || dst == null) {
            return;
        }
        float progress = 0.0f;
        if (src.isStarted()) {
            src.cancel();
            progress = 1.0f - src.getAnimatedFraction();
        }
        // The play time is set after start(), so dst begins running and then jumps to the mirrored
        // position.
        final long dstPlayTime = (long) (dst.getDuration() * progress);
        dst.start();
        dst.setCurrentPlayTime(dstPlayTime);
    }

    /**
     * Posts player creation to the main looper, so the ExoPlayer is built there whatever thread
     * the texture callback arrived on.
     */
    private void postCreateAndStartPlayer(Uri uri, SurfaceTexture surfaceTexture,
                                          boolean isCustomTheme, boolean playWhenReady) {
        mMainHandler.post(() -> createAndStartPlayer(uri, surfaceTexture, playWhenReady));
    }

    /**
     * Dismisses every preview the overlay shows and clears PointerTracker's shared preview state.
     */
    private void resetDrawing() {
        if (mOverlayView != null) {
            mOverlayView.dismissAllKeyPreviews();
        }
        PointerTracker.clearAllPreviews();
    }

    /**
     * The custom-theme preview layout's root must be a CustomThemeTextView, or the cast fails. The
     * current theme is handed to it before use.
     */
    private TextView createCustomPreview(int keyIndex) {

        CustomThemeTextView pv = (CustomThemeTextView) LayoutInflater.from(getContext()).inflate(R.layout.key_preview_custom, null);
        pv.setCurrentTheme(mTheme);
        return pv;

    }

    /**
     * Builds a fresh wrap-content preview for each call, from mKeyPreviewLayoutId when it is set,
     * or as a plain TextView when it is 0.
     */
    private TextView createDefaultPreview(int keyIndex) {
        final Context context = getContext();
        TextView previewText =
                mKeyPreviewLayoutId != 0
                        ? (TextView) LayoutInflater.from(context).inflate(mKeyPreviewLayoutId, null)
                        : new TextView(context);
        previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return previewText;
    }

    private void initRenderer() {
        mMainHandler = new Handler(Looper.getMainLooper());
        setEGLContextClientVersion(2);
        setPreserveEGLContextOnPause(true);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
        mRenderer = new WokeKeyboardRenderer();
        setRenderer(mRenderer);
        setRenderMode(0);
        mRenderer.setVideoTextureListener(this);
        GlobalEventBus.register(this);
    }

    @Override
    public void onKeyboardHidden() {

    }

    /**
     * Reads label paddings and vertical correction from the KeyboardView style, and key visuals
     * from the Keyboard_Key style. When attrs is null, as reloadTheme passes it, values come only
     * from the theme attribute and the default style.
     */
    private void loadThemeAttributes(Context context, AttributeSet attrs) {
        final TypedArray keyboardViewAttr = context.obtainStyledAttributes(attrs,
                com.privolor.keyboard.theme.supercolor.R.styleable.KeyboardView, R.attr.keyboardViewStyle,
                R.style.KeyboardView);
        mTheme = AppManager.getInstance(context).getCurrentTheme();
        mKeyLabelHorizontalPadding = keyboardViewAttr.getDimensionPixelOffset(R.styleable.KeyboardView_kvKeyLabelHorizontalPadding, 0);
        mKeyHintLetterPadding = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvKeyHintLetterPadding, 0.0f);

        mKeyShiftedLetterHintPadding = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvKeyShiftedLetterHintPadding, 0.0f);
        mVerticalCorrection = keyboardViewAttr.getDimension(R.styleable.KeyboardView_kvVerticalCorrection, 0.0f);
        // The first array is recycled before the second is obtained; none of its values are read
        // after this point.
        keyboardViewAttr.recycle();

        final TypedArray keyAttr = context.obtainStyledAttributes(attrs,
                com.privolor.keyboard.theme.supercolor.R.styleable.Keyboard_Key, R.attr.mainKeyboardViewStyle,
                R.style.KeyboardView);
        // Key visuals for KeyboardDraw. applyKeyboardLayout later replaces their typeface with the
        // app's default.
        mKeyVisualAttributes = KeyVisualAttributes.newInstance(keyAttr);
        keyAttr.recycle();
    }

    /**
     * Rebuilds input helpers from the MainKeyboardView style: PointerTracker's shared state, the
     * multitouch helper, key detector, key timer handler, preview geometry, the more-keys
     * container and the animators. It also resets the action listener to the empty listener, so
     * setKeyboardActionListener must run again afterwards for long presses and panels to reach a
     * real listener.
     */
    @SuppressWarnings("deprecation")
    private void loadKeyboardAttributes(final Context context, final AttributeSet attr) {

        PointerTracker.init(getResources(), !Theme.isEditorContext(context));

        // Distinct multitouch is used only if the system reports it and this preference does not
        // force it off; otherwise a NonDistinctMultitouchHelper handles touches.
        final boolean forceNonDistinctMultitouch = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("force_non_distinct_multitouch", false);
        final PackageManager packageManager = context.getPackageManager();
        final boolean hasDistinctMultitouch = packageManager.hasSystemFeature(
                PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT)
                && !forceNonDistinctMultitouch;
        mMultitouchHelper = hasDistinctMultitouch ? null : new NonDistinctMultitouchHelper();

        final TypedArray mainKeyboardViewAttr = context.obtainStyledAttributes(attr,
                com.privolor.keyboard.theme.supercolor.R.styleable.MainKeyboardView, R.attr.mainKeyboardViewStyle,
                R.style.MainKeyboardView);

        mSpecialKeyEnabled = mainKeyboardViewAttr.getBoolean(R.styleable.MainKeyboardView_mkvSpecialKeyEnabled, false);

        mKeyBackground = mainKeyboardViewAttr.getDrawable(R.styleable.MainKeyboardView_mkvKeyBackground);
        // With base and pbase both 1, a value such as "50%" reads as 0.5; an absent attribute
        // gives 1.0.
        mSpacebarTextRatio = mainKeyboardViewAttr.getFraction(R.styleable.MainKeyboardView_mkvSpacebarTextRatio, 1, 1, 1.0f);
        mKeyColor = mainKeyboardViewAttr.getColor(R.styleable.MainKeyboardView_mkvKeyColor, 0);
        final int firstAnimatorId = mainKeyboardViewAttr.getResourceId(R.styleable.MainKeyboardView_mkvActiveAnimator, 0);
        final int secondAnimatorId = mainKeyboardViewAttr.getResourceId(R.styleable.MainKeyboardView_mkvIdleAnimator, 0);
        final float keyHysteresisDistance = mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_mkvKeyHysteresisDistance, 0);
        final float verticalCorrection = mainKeyboardViewAttr.getDimension(R.styleable.MainKeyboardView_mkvVerticalCorrection, 0);

        mKeyDetector = new KeyDetector(keyHysteresisDistance, verticalCorrection);
        // The timer handler reads its own delays from the same array, so it has to be built before
        // the recycle below. PointerTracker.setParameters has the same need.
        mKeyTimerHandler = new KeyTimerHandler(this, mainKeyboardViewAttr);
        mKeyPreviewOffset = mainKeyboardViewAttr.getDimensionPixelOffset(R.styleable.MainKeyboardView_mkvKeyPreviewOffset, 0);
        mKeyPreviewHeight = mainKeyboardViewAttr.getDimensionPixelSize(R.styleable.MainKeyboardView_mkvKeyPreviewHeight, 0);
        // Taken from the preview dismiss timeout attribute; setKeyPreviewConfig replaces it later
        // with the user's setting.
        mLongPressTimeout = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_mkvKeyPreviewDismissTimeout, 0);
        mKeyPreviewLayoutId = mainKeyboardViewAttr.getResourceId(R.styleable.MainKeyboardView_mkvKeyPreviewLayout, 0);

        Log.d(TAG, "mKeyPreviewLayoutId = " + mKeyPreviewLayoutId);

        // Without a preview layout no preview can be built, so previews are turned off whatever
        // the settings say later, until setKeyPreviewConfig runs.
        if (mKeyPreviewLayoutId == 0) {
            mKeyPreviewEnabled = false;
        }
        final int moreKeysKeyboardId = mainKeyboardViewAttr.getResourceId(R.styleable.MainKeyboardView_mkvMoreKeysKeyboardLayout, 0);

        if (mKeyPreviewLayoutId == 0) {
            mKeyPreviewEnabled = false;
        }
        mCenterPreview = mainKeyboardViewAttr.getBoolean(R.styleable.MainKeyboardView_mkvCenterPreview, false);
        mSuggestionDelay = mainKeyboardViewAttr.getInt(R.styleable.MainKeyboardView_mkvSuggestionDelay, 0);
        PointerTracker.setParameters(mainKeyboardViewAttr);

        mainKeyboardViewAttr.recycle();
        // One container is inflated here and reused for every more-keys panel; getMoreKeysPanel
        // swaps the keyboard inside it.
        mMoreKeysContainer = LayoutInflater.from(getContext()).inflate(moreKeysKeyboardId, null);

        mFirstAnimator = loadAnimator(firstAnimatorId, this);
        mSecondAnimator = loadAnimator(secondAnimatorId, this);

        mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

        // Horizontal margin for the language label on the spacebar, in pixels truncated to int,
        // passed to both KeyboardDraw instances.
        mLanguageSpacebarMargin = (int) getResources().getDimension(R.dimen.language_on_spacebar_horizontal_margin);

    }

    /**
     * Used by onTouchEvent to refuse a down event whose y, shifted by the offscreen height, lands
     * above the keyboard.
     */
    private boolean isNonNegative(int value) {
        return value >= 0;
    }

    /**
     * Builds an ExoPlayer that reads through the keyboard's cached data source factory and plays
     * the URI muted and looped into a Surface that wraps the given texture. It then hands the
     * player to setPlayer. A null URI clears mVideoUri and builds nothing.
     */
    private void createAndStartPlayer(Uri uri, SurfaceTexture surfaceTexture,
                                      final boolean playWhenReady) {
        mVideoUri = uri;
        if (mVideoUri == null) {
            return;
        }
        final DefaultMediaSourceFactory mediaSourceFactoryBuilder = new DefaultMediaSourceFactory(ExoplayerUtils.getKbCacheDataSourceFactory(getContext()));
        @SuppressLint("UnsafeOptInUsageError")
        final ExoPlayer localPlayer = new ExoPlayer.Builder(getContext())
                .setMediaSourceFactory(mediaSourceFactoryBuilder)
                .build();

        // With handleAudioFocus false the player does not manage audio focus, and with the volume
        // at 0 below the background video makes no sound.
        localPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(Util.getAudioUsageForStreamType(C.STREAM_TYPE_MUSIC))
                .build(), /* handleAudioFocus = */ false);

        localPlayer.setVolume(0);
        // Decoded frames go into the SurfaceTexture, whose frame listener (this view, set in
        // loadVideoBackground) is told of the first one.
        Surface surface = new Surface(surfaceTexture);
        localPlayer.setVideoSurface(surface);
        Log.d(TAG, "createAndStartPlayer localPlayer " + localPlayer + " surfaceTexture " + surface);
        MediaItem mediaItem = MediaItem.fromUri(uri);
        localPlayer.setMediaItem(mediaItem);
        localPlayer.prepare();
        // Repeat-all loops the single media item, so the background plays continuously.
        localPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

        // Most of these overrides forward to the Player.Listener defaults; only the playback-state
        // log, the error handler and the video-size log add anything.
        localPlayer.addListener(new Player.Listener() {
            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPlayerErrorChanged(@Nullable PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Player.Listener.super.onPositionDiscontinuity(reason);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(parameters);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onPlaybackStateChanged(@Player.State int playbackState) {
                Log.d(TAG, "onPlaybackStateChanged " + playbackState);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e(TAG, "onPlayerError", error);
                // A playback error turns video off: the renderer is told to stop showing it, and
                // stopPlaying is posted, which releases this player.
                setVideoEnabled(false);
            }

            @Override
            public void onVolumeChanged(float volume) {
                Player.Listener.super.onVolumeChanged(volume);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Log.v(TAG, "onVideoSizeChanged [ width: " + videoSize.width +
                        " height: " + videoSize.height + "]");
            }
        });

        // With playWhenReady false the player is prepared but paused until resumePlayer, which
        // onStartAnimationComplete posts.
        localPlayer.setPlayWhenReady(playWhenReady);
        // setPlayer may release the player right away if a stop ran while it was being built.
        setPlayer(localPlayer);
    }

    /**
     * Starts a paused player. It does nothing when no player exists yet, so a start animation that
     * ends before the player is ready does not start it.
     */
    private void resumePlayer() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
        }
    }

    /**
     * Runs on the main looper through postLoadVideoBackground. It starts a player for the current
     * theme's animation URI unless that URI is already playing, and first stops any previous
     * player.
     */
    private void loadVideoBackground(SurfaceTexture surfaceTexture, boolean playWhenReady) {

        Theme theme = AppManager.getInstance(getContext()).getCurrentTheme();

        // Resources are loaded once if missing. If they are still missing, the theme's package and
        // short name are recorded for Crashlytics, an exception is logged and the current video is
        // left as it is.
        if (theme.getRes() == null) {
            theme.load(getContext());
            if (theme.getRes() == null) {
                FirebaseCrashlytics.getInstance().setCustomKey("theme",
                        theme.packageName + " " + theme.shortName);
                FirebaseHelper.logException(new Exception("Theme resources could not be loaded"));
                return;
            }
        }

        Uri uri = theme.getRes().anim.uri;

        // Skips work when nothing changes. Example: mVideoUri and uri both hold the same URI
        // string, so the running player is kept; both null means there is still nothing to play.
        // Any other pair goes on to restart.
        if ((uri == null && mVideoUri == null) ||
                (uri != null && mVideoUri != null && uri.toString().equals(mVideoUri.toString()))) {
            return;
        }

        // Stopping first releases the old player and clears mVideoUri, which createAndStartPlayer
        // then sets again.
        stopPlaying();

        mVideoTexture = surfaceTexture;
        mVideoTexture.setOnFrameAvailableListener(this);
        // Marked playing before creation is posted, so a stop that runs in between makes setPlayer
        // drop the new player.
        setVideoPlaying(true);
        postCreateAndStartPlayer(uri, surfaceTexture, theme.isCustom(),
                playWhenReady);
    }

    /**
     * A resource id of 0 gives null, which transferAnimation accepts without error.
     */
    private ObjectAnimator loadAnimator(int resId, Object target) {
        if (resId == 0) {
            return null;
        }
        final ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(
                getContext(), resId);
        if (animator != null) {
            animator.setTarget(target);
        }
        return animator;
    }

    /**
     * Returns null for a key without more keys. Otherwise it builds or reuses the cached keyboard
     * for the key, loads it into the shared container's MoreKeysKeyboardView and applies the
     * current theme. The container's root must be a CustomThemeMoreKeysContainer for the theme
     * cast to succeed.
     */
    private MoreKeysPanel getMoreKeysPanel(final Key parentKey, final Context context) {
        if (parentKey.getMoreKeys() == null) {
            return null;
        }
        Keyboard mMoreKeysKeyboard =
                (Keyboard) mMoreKeysKeyboardCache.get(parentKey);
        if (mMoreKeysKeyboard == null) {
            final MoreKeysKeyboard.Builder builder = new MoreKeysKeyboard.Builder(context, parentKey,
                    this, mKeyPreviewParams);
            mMoreKeysKeyboard = builder.build();

            mMoreKeysKeyboardCache.put(parentKey, mMoreKeysKeyboard);
        }
        // Every panel uses this one container, so showing a panel replaces the keyboard of any
        // earlier one.
        final View container = mMoreKeysContainer;
        final MoreKeysKeyboardView moreKeysKeyboardView =
                container.findViewById(R.id.more_keys_keyboard_view);

        moreKeysKeyboardView.setKeyboard(mMoreKeysKeyboard);

        container.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ((CustomThemeMoreKeysContainer) container).setCurrentTheme(mTheme);

        return moreKeysKeyboardView;
    }

    /**
     * Builds the panel for parentKey and shows it over the holder view, anchored horizontally
     * either at the finger or at the key's center, and vertically at the key's top plus the
     * preview offset.
     */
    private void showMoreKeysPanel(final Key parentKey, final PointerTracker tracker) {
        final Context parentContext = getContext();
        final MoreKeysPanel moreKeysPanel = getMoreKeysPanel(parentKey, parentContext);
        if (moreKeysPanel == null) {
            return;
        }

        final int[] lastCoords = CoordinateUtils.newInstance();
        tracker.getLastCoordinates(lastCoords);
        int pointX;
        // The finger's x is used only when centering is configured and no preview was shown for
        // this key. Example: key x 100 and width 60 give pointX 130 in the other case, whatever
        // the touch x.
        if (mCenterPreview && (!isKeyPreviewEnabled() || parentKey.noKeyPreview())) {
            pointX = CoordinateUtils.x(lastCoords);
        } else {
            pointX = parentKey.getX() + parentKey.getWidth() / 2;
        }

        // mPreviewVisibleOffset is whatever the last showKeyPreview left there; when previews are
        // off it is the negative vertical gap.
        final int pointY = parentKey.getY() + mKeyPreviewParams.mPreviewVisibleOffset;

        // The panel gets this view as its controller and the current action listener, and the
        // tracker is told about the panel afterwards.
        moreKeysPanel.showMoreKeysPanel(mKbdHolderView, this,
                pointX, pointY, mKeyboardActionListener);
        tracker.onShowMoreKeysPanel(moreKeysPanel);
    }

    /**
     * Builds both painters from the same attributes and differs only in purpose. It must run
     * before applyKeyboardToRenderer, updateSpacebarDisplay, setShowSpacebarHint or showMoreKeys,
     * which all use them.
     */
    private void createKeyboardDraws() {
        mKeyboardDraw = new KeyboardDraw(KeyboardDraw.Purpose.PurposeWokeKeyboardView, getContext(), mKeyVisualAttributes, mKeyHintLetterPadding,
                mKeyLabelHorizontalPadding, mKeyShiftedLetterHintPadding, mKeyColor, mKeyBackground, mSpacebarTextRatio, mLanguageSpacebarMargin);
        mMoreKeysDraw = new KeyboardDraw(KeyboardDraw.Purpose.PurposeMoreKeysKeyboardView, getContext(), mKeyVisualAttributes, mKeyHintLetterPadding,
                mKeyLabelHorizontalPadding, mKeyShiftedLetterHintPadding, mKeyColor, mKeyBackground, mSpacebarTextRatio, mLanguageSpacebarMargin);
    }

    /**
     * The renderer calls this when its video texture appears or goes away. Both cases are posted
     * to the main looper, so loads and stops run there in the order they arrive.
     */
    @Override
    public void onVideoTextureUpdated(@Nullable SurfaceTexture surfaceTexture,
                                      boolean playWhenReady) {
        if (surfaceTexture != null) {
            postLoadVideoBackground(surfaceTexture, playWhenReady);
        } else {
            postStopPlaying();
        }
    }

    private void postLoadVideoBackground(SurfaceTexture surfaceTexture, boolean playWhenReady) {
        mMainHandler.post(() -> loadVideoBackground(surfaceTexture, playWhenReady));
    }

    /**
     * Detaches the video surface before release; null is accepted.
     */
    private static void releasePlayer(ExoPlayer player) {
        if (player == null) {
            return;
        }

        player.clearVideoSurface();
        player.release();

    }

    /**
     * Releases the player, clears mVideoUri so the next load of the same URI is not skipped,
     * detaches the frame listener and clears the playing flag. The shared lock with setPlayer
     * decides whether a player still being built is kept.
     */
    private synchronized void stopPlaying() {
        Log.d(TAG, "stopPlaying for player = " + mPlayer + " and videoTexture = " + mVideoTexture);
        releasePlayer(mPlayer);
        mPlayer = null;
        mVideoUri = null;
        if (mVideoTexture != null) {
            mVideoTexture.setOnFrameAvailableListener(null);
            mVideoTexture = null;
        }
        setVideoPlaying(false);
    }

    /**
     * Posted rather than called, so a stop runs after any load or creation posted earlier on the
     * main looper.
     */
    private void postStopPlaying() {
        mMainHandler.post(this::stopPlaying);
    }

    /**
     * Draws the keyboard into a bitmap, waits on WokeResources, makes sure the overlay exists, and
     * then queues a renderer job that installs refs, theme, key extension, keyboard bitmap and the
     * start, press and idle animations. mKeyboard and mTheme must be set, and mKeyboardDraw must
     * exist.
     */
    private void applyKeyboardToRenderer() {
        final Bitmap bitmap = mKeyboardDraw.drawKeyboard(mKeyboard);
        // Waits on WokeResources before the overlay and theme resources below are used.
        WokeResources.awaitLoading();
        if (mOverlayView == null) {
            createOverlayView();
        }
        // Read once and used by both the renderer job and the overlay, so they either both apply a
        // theme update or both skip it.
        boolean loadStarted = WokeResources.consumeLoadStarted();
        Theme.isEditorContext(getContext());
        ThemeResourceDict resDict = mTheme.getRes();
        // The job uses the captured bitmap and resource dictionary, but reads mKeyboard only when
        // it runs, so a later setKeyboard can change the keyboard it installs.
        queueEvent(new Runnable() {
                       @Override
                       public void run() {
                           mRenderer.trySetRefs(WokeKeyboardView.this);
                           if (loadStarted) {
                               mRenderer.tryUpdateTheme();
                           }
                           // The key extension is passed as a (width, height) pair taken from the
                           // theme's resource dictionary.
                           mRenderer.trySetKeyExtension(new Pair<>(resDict.keyExtensionWidth.get(), resDict.keyExtensionHeight.get()));
                           mRenderer.trySetKeyboard(mKeyboard, bitmap);
                           WokeConfig config = resDict.wokeConfig.get();
                           // With no WokeConfig in the theme, start, press and idle animations are
                           // all set to null.
                           mRenderer.trySetStartAnim(config != null ? config.start : null);
                           mRenderer.trySetPressAnim(config != null ? config.press : null);
                           mRenderer.trySetIdleAnim(config != null ? config.idle : null);
                       }
                   }
        );
        if (mOverlayView != null) {
            mOverlayView.refreshRefs();
            mOverlayView.setKeyExtension(resDict);
        }
        if (loadStarted && mOverlayView != null) {
            mOverlayView.updateThemeOnGlThread();
        }
    }

    /**
     * Keeps the new player only if no stop ran since loadVideoBackground marked playing; otherwise
     * it releases the player at once. Taking the player clears the flag, so a later setPlayer call
     * would release its player.
     */
    private synchronized void setPlayer(ExoPlayer player) {
        if (!mVideoPlaying) {
            releasePlayer(player);
            return;
        }

        setVideoPlaying(false);
        mPlayer = player;
        if (player == null) {
            setVideoEnabled(false);
        }
    }

    /**
     * Synchronized like stopPlaying and setPlayer so the flag is read and changed under one lock.
     */
    private synchronized void setVideoPlaying(boolean videoPlaying) {
        mVideoPlaying = videoPlaying;
    }

    /**
     * Enables or disables the key with code -7 and redraws it. It does nothing without a keyboard
     * or without that key.
     */
    @Override
    public void setSpecialKeyEnabled(boolean enabled) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        Key specialKey = keyboard.getKey(-7);
        if (specialKey == null) {
            return;
        }
        specialKey.setEnabled(enabled);
        invalidateKey(specialKey);
    }

    /**
     * Turns the spacebar label on, sets whether the spacebar pops up on long press, and redraws
     * the spacebar.
     */
    @Override
    public void updateSpacebarDisplay(boolean showSpacebarKeyLabel, boolean showGestureEditingHint, boolean popUpOnlyOnSpacebar) {
        mKeyboardDraw.showKeyLabel = true;
        mKeyboardDraw.popupOnLongPress = popUpOnlyOnSpacebar;
        setLanguageOnSpacebarAnimAlpha(255);
        invalidateKey(mSpacebarKey);
    }

    @Override
    public void onTrackerUpdate(PointerTracker tracker, boolean inDraggingState) {

    }

    @Override
    public void onShowSuggestions(SuggestedWords suggestedWords) {

    }

    /**
     * Stopping is posted so the player releases its surface on the main looper after the GL
     * surface is gone.
     */
    @Override
    protected void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        postStopPlaying();
    }

    /**
     * A resumed surface reloads video and effect settings through refreshTheme.
     */
    @Override
    protected void onSurfaceResumed() {
        super.onSurfaceResumed();
        refreshTheme();
    }

    /**
     * Cancels timers and pending preview dismissals, clears previews, schedules a suggestion
     * update and releases every pointer tracker. The drawing handler keeps suggestion messages,
     * because it cancels only preview messages.
     */
    public void release() {
        mKeyTimerHandler.cancelAllTimers();
        mDrawingHandler.cancelAllDraws();
        resetDrawing();
        postShowSuggestions();
        onKeyboardHidden();
        PointerTracker.releaseAllKeys();
        PointerTracker.cancelAllTrackers();
    }

    /**
     * Creates a new overlay and attaches it to the nearest InputView ancestor. If there is none,
     * the error is logged and mOverlayView stays set but unattached, so later overlay calls still
     * run against it.
     */
    public void createOverlayView() {
        mOverlayView = new WokeOverlayView(getContext(), null);
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof InputView))   {
            parent = parent.getParent();
        }
        if (parent == null) {
            Log.e(TAG, "Could not create WokeOverlayView." +
                    "No InputView found in the view hierarchy.");
        } else {
            InputView inputView = (InputView) parent;
            mOverlayView.attachTo(inputView);
        }
    }

    public void onDetach() {

    }

    /**
     * Re-reads the theme, enables video only when the background.anim preference (default true) is
     * on and the package name lacks the no-video marker, loads theme resources if missing and sets
     * the renderer effect.
     */
    public void refreshTheme() {
        mThemeLoaded = true;
        AppManager appManager = AppManager.getInstance(getContext());
        appManager.getThemePrefs();
        Theme theme = appManager.getCurrentTheme();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        boolean animEnabled = sharedPreferences.getBoolean("background.anim", true);
        boolean showVideo = !theme.packageName.contains(ConstantHelper.NO_VIDEO_PACKAGE_MARKER);

        setVideoEnabled(animEnabled && showVideo);
        if (theme.getRes() == null) {
            theme.load(getContext());
        }
        ThemeResourceDict resDict = theme.getRes();
        WokeConfig config = resDict != null ? resDict.wokeConfig.get() : null;
        // An empty string is sent when the theme has no config or no effect name.
        setEffect(config != null && !TextUtils.isEmpty(config.effectName) ? config.effectName : "");
    }

    /**
     * Runs when a scheduled preview message fires and dismisses the preview of that tracker's
     * pointer.
     */
    public void updateOverlayForPointer(PointerTracker tracker) {
        if (mOverlayView != null) {
            mOverlayView.dismissKeyPreview(tracker.mPointerId);
        }
    }

    @Override
    public boolean isMoreKeysOrDragging() {
        return isMoreKeysShowing() || PointerTracker.isAnyInDraggingState();
    }

    @Override
    public void cancelKeyTimers() {
        mKeyTimerHandler.cancelKeyTimers();
    }

    @Override
    public boolean isLongPressPending() {
        return mKeyTimerHandler.isLongPressPending();
    }

    @Override
    public void cancelLongPress() {
        mKeyTimerHandler.cancelLongPressTimer();
    }

    /**
     * With touch exploration on, hover events go to the accessibility proxy with pointer tracker
     * 0; otherwise hover is not consumed.
     */
    @Override
    public boolean dispatchHoverEvent(MotionEvent event) {
        if (AccessibilityUtils.getInstance().isTouchExplorationEnabled()) {
            final PointerTracker tracker = PointerTracker.getPointerTracker(0, this);
            return AccessibleKeyboardViewProxy.getInstance().dispatchHoverEvent(event, tracker);
        }
        return false;
    }

    /**
     * With touch exploration on, touches go to the accessibility proxy instead of onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        if (AccessibilityUtils.getInstance().isTouchExplorationEnabled()) {
            return AccessibleKeyboardViewProxy.getInstance().dispatchTouchEvent(me);
        }
        return super.dispatchTouchEvent(me);
    }

    /**
     * Handles a long press from PointerTracker. Keys with an auto more-key send that key's code at
     * once; the key with code -10 may be taken by a custom request; otherwise the more-keys panel
     * is shown when the key has more keys. Nothing happens while a panel is already showing.
     */
    @Override
    public void onLongPress(PointerTracker tracker) {
        if (isMoreKeysShowing()) {
            return;
        }
        Key key = tracker.getKey();
        if (key == null) {
            return;
        }
        KeyboardActionListener listener = mKeyboardActionListener;
        // The first more-key is sent as a full press, input and release with no panel. Example: a
        // key whose first more-key has code 49 sends onPressKey(49), onCodeInput(49, -1, -1) and
        // onReleaseKey(49).
        if (key.hasNoPanelAutoMoreKey()) {
            int moreKeyCode = key.getMoreKeys()[0].mCode;
            tracker.onLongPressed();
            listener.onPressKey(moreKeyCode, 0, true);
            Log.d(TAG, "onLongPress call onCodeInput ");
            listener.onCodeInput(moreKeyCode, -1, -1);
            listener.onReleaseKey(moreKeyCode, false);
            return;
        }
        switch (key.getCode()) {
            case Key.CODE_SHIFT_ENTER:
                Log.d(TAG, "CODE_SHIFT_ENTER");
                break;
            // If the listener accepts custom request 1, the press is ended here and no panel is
            // shown; otherwise the code falls through to the panel.
            case -10:
                if (listener.onCustomRequest(1)) {
                    tracker.onLongPressed();
                    listener.onReleaseKey(key.getCode(), false);
                    return;
                }
                break;

            // Delete and space mark the tracker as long-pressed and still try a panel, which is
            // null when the key has no more keys.
            case Key.CODE_DELETE: {
                tracker.onLongPressed();
                break;
            }
            case Key.CODE_SHIFT: {
                Log.d(TAG, "CODE_SHIFT");
            }
            break;
            case Key.CODE_SPACE:
                tracker.onLongPressed();
                break;
        }

        showMoreKeysPanel(key, tracker);
    }

    /**
     * Schedules a suggestion update after mSuggestionDelay milliseconds through the drawing
     * handler.
     */
    @Override
    public void postShowSuggestions() {
        mDrawingHandler.scheduleSuggestions(mSuggestionDelay);
    }

    /**
     * Cancels mSecondAnimator and starts mFirstAnimator at the mirrored progress.
     */
    @Override
    public void startIdleAnimation() {
        transferAnimation(mSecondAnimator, mFirstAnimator);
    }

    @Override
    public KeyDetector getKeyDetector() {
        return mKeyDetector;
    }

    @Override
    public Keyboard getKeyboard() {
        return mKeyboard;
    }

    @Override
    public KeyboardActionListener getKeyboardActionListener() {
        return mKeyboardActionListener;
    }

    @Override
    protected WokeRenderer getRenderer() {
        return mRenderer;
    }

    @Override
    public PointerTracker.TimerProxy getTimerProxy() {
        return mKeyTimerHandler;
    }

    public float getVerticalCorrection() {
        return mVerticalCorrection;
    }

    /**
     * Cancels mFirstAnimator and starts mSecondAnimator at the mirrored progress.
     */
    @Override
    public void startPressAnimation() {
        transferAnimation(mFirstAnimator, mSecondAnimator);
    }

    /**
     * Releases every key once a panel shows, so keys pressed under it do not stay down.
     */
    @Override
    public void onMoreKeysShown(MoreKeysPanel moreKeysPanel) {
        PointerTracker.releaseAllKeys();
    }

    /**
     * Takes effect only when the style enables the special key; then it switches the spacebar icon
     * override and redraws the spacebar.
     */
    @Override
    public void setShowSpacebarHint(boolean show) {
        if (!mSpecialKeyEnabled) {
            return;
        }
        mKeyboardDraw.useIconOverride = show;
        invalidateKey(mSpacebarKey);
    }

    @Override
    public void onKeyEventStart(PointerTracker tracker) {

    }

    /**
     * Reloads styles, input helpers, theme values and painters in that order, then posts a stop of
     * the video. The painters are built after both attribute loads because they take their values
     * from those fields.
     */
    public void reloadTheme(Context context) {
        loadThemeAttributes(context, null);
        loadKeyboardAttributes(context, null);
        initTheme();
        createKeyboardDraws();
        postStopPlaying();
    }

    /**
     * Dismisses a panel that is already showing, wraps its container in a new FrameLayout, records
     * it as the current panel, draws its keyboard into a bitmap for the overlay and dims the
     * renderer background. The panel must be a MoreKeysKeyboardView.
     */
    @Override
    public void showMoreKeys(MoreKeysPanel moreKeysPanel) {
        if (moreKeysPanel.isShowingInParent()) {
            moreKeysPanel.dismissMoreKeysPanel();
        }

        // dismissMoreKeys later removes the container from this FrameLayout, which it finds as the
        // container's parent.
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.addView(moreKeysPanel.getContainerView());

        mMoreKeysPanel = moreKeysPanel;
        ((MoreKeysKeyboardView) moreKeysPanel).mParentKeyboardView = this;

        Bitmap bitmap = mMoreKeysDraw.drawKeyboard(((MoreKeysKeyboardView) moreKeysPanel).getKeyboard());
        View containerView = moreKeysPanel.getContainerView();
        if (mOverlayView != null) {
            mOverlayView.showMoreKeys(containerView, ((MoreKeysKeyboardView) moreKeysPanel).getKeyboard(),
                    bitmap, containerView.getX(), containerView.getY());
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setDimBackground(true);
            }
        });
    }

    /**
     * Routes the event to the tracker for the pointer that changed, giving it the offscreen height
     * so it can correct y coordinates, and reports the event as handled.
     */
    public boolean handlePointerEvent(MotionEvent me, int offscreenHeight) {
        if (LatinImeLogger.sUsabilityStudy) {
            UsabilityStudyLogUtils.writeMotionEvent(me);
        }
        final PointerTracker tracker = PointerTracker.getPointerTracker(
                me.getPointerId(me.getActionIndex()), this);
        tracker.setOffscreenHeight(offscreenHeight);
        tracker.processMotionEvent(getContext(), me, this);
        return true;
    }

    /**
     * Reloads theme values, drops cached more-keys keyboards, refreshes the shared panel's keys,
     * re-reads settings and rebuilds painters. The keyboard is pushed to the renderer again only
     * when one is already set.
     */
    @Override
    public void reloadKeyboard() {
        initTheme();
        mMoreKeysKeyboardCache.clear();
        final View moreKeysContainer = mMoreKeysContainer;
        if (moreKeysContainer != null) {
            final MoreKeysKeyboardView moreKeysKeyboardView =
                    moreKeysContainer.findViewById(R.id.more_keys_keyboard_view);
            moreKeysKeyboardView.refreshKeys();
        }
        loadSettings();

        createKeyboardDraws();
        if (mKeyboard != null) {
            applyKeyboardToRenderer();
        }
    }

    /**
     * A key of the main keyboard is animated by the renderer; a key of a showing panel is redrawn
     * by the overlay; any other key and null are ignored.
     */
    @Override
    public void invalidateKey(Key key) {
        if (key == null) {
            return;
        }

        if (mKeyboard.hasKey(key)) {
            // The renderer gets this new Key object rather than the live key, built when
            // invalidateKey runs.
            final Key copy = new Key(key);
            Log.d(TAG, "WokeKeyboardView invalidateKey " + copy);
            Runnable onAnimationAdded = new Runnable() {
                @Override
                public void run() {
                    mRenderer.doKeyAnimation(copy);
                }
            };
            Runnable runOnUiThread = new Runnable() {
                @Override
                public void run() {
                    queueEvent(onAnimationAdded);
                }
            };
            // A release that follows its press too closely is delayed so both animations show.
            final long delay = 30;
            // Example: a press at 1000 ms and a release at 1012 ms are 12 ms apart, below 30, so
            // the release animation is posted 30 - 1012 + 1000 = 18 ms later.
            final long now = System.currentTimeMillis();
            final int keyCode = key.getCode();
            if (key.isPressed()) {
                mKeyPressTimes.put(keyCode, now);
            } else {
                Long pressTime = (Long) mKeyPressTimes.get(keyCode);
                if (pressTime != null && now - pressTime < delay) {
                    // The no-argument Handler binds to the calling thread's looper, so the delayed
                    // release is queued from that thread.
                    new Handler().postDelayed(runOnUiThread, delay - now + pressTime);
                    return;
                }
            }
            runOnUiThread.run();

        } else if (isMoreKeysShowing()) {
            if (mOverlayView != null) {
                mOverlayView.invalidateKey(key);
            }
        }
    }

    /**
     * Only mTheme changes here. Previews and panels use the new theme at once; the renderer sees
     * its resources at the next applyKeyboardToRenderer.
     */
    @Subscribe
    public void onSelectedThemeChanged(AppManager.SelectedThemeChanged event) {
        mTheme = event.getTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG,"onAttachedToWindow ");
        // Bus registration follows window attachment, so bus events stop once the view is
        // detached.
        GlobalEventBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d(TAG,"onDetachedFromWindow ");
        GlobalEventBus.unregister(this);
    }

    /**
     * Reacts to the first frame only: with a player and texture present the listener is removed
     * and the renderer is told a frame exists. If no player has been set yet, the listener stays
     * and a later frame tries again.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        Log.d(TAG, "onFrameAvailable player " + mPlayer + " surfaceTexture " + surfaceTexture +
                " videoTexture " + mVideoTexture);
        if (mPlayer != null && mVideoTexture != null) {
            mVideoTexture.setOnFrameAvailableListener(null);
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    mRenderer.tryHandleFirstFrame();
                }
            });
        }
    }

    @Subscribe
    public void onResizeComplete(ResizeKeyboard.ResizeCompleteEvent event) {
        mResizing = false;
    }

    @Subscribe
    public void onResizeStart(ResizeKeyboard.ResizeStartEvent event) {
        mResizing = true;
    }

    /**
     * Renderer callback for when its start animation begins.
     */
    @Override
    public void onStartAnimationBegin() {
        Log.d(TAG, "onStartAnimationBegin");
        mStartAnimating = true;
    }

    /**
     * When the start animation ends, starting the paused player is posted to the main looper.
     */
    @Override
    public void onStartAnimationComplete() {
        Log.d(TAG, "onStartAnimationComplete");
        mStartAnimating = false;
        mMainHandler.post(this::resumePlayer);
    }

    /**
     * Bus request to run or skip the renderer's start animation, passed through with the event's
     * flag.
     */
    @Subscribe
    public void onStartAnimationEvent(StartAnimationEvent event) {
        Log.d(TAG, "onStartAnimationEvent " + event);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.tryExecuteStartAnim(event.startAnimation);
            }
        });
    }

    /**
     * Returns false with no keyboard or during a resize, so the touch is not consumed. Otherwise
     * the touch goes to the multitouch helper or to handlePointerEvent after its position is
     * queued for the renderer.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me) {
        Keyboard keyboard = mKeyboard;
        if (keyboard == null) {
            return false;
        }

        if (mResizing) {
            return false;
        }

        // Height of the keyboard that lies outside this view. Example: an occupied height of 500
        // and a view height of 600 give -100, so a down event at y 40 maps to -60 and is refused
        // below.
        final int offscreenHeight = keyboard.mOccupiedHeight - getHeight();

        // Only down events are checked, and not while a panel shows, so a gesture that moves off
        // the top after starting on a key keeps being tracked.
        if (me.getAction() == MotionEvent.ACTION_DOWN && !isMoreKeysShowing()) {
            if (!isNonNegative((int) me.getY() + offscreenHeight)) {
                return false;
            }
        }


        if (mMultitouchHelper != null) {
            // When a second finger lands during key repeat, the repeat timer is stopped before the
            // helper sees the event. On this path the renderer is not given the touch position.
            if (me.getPointerCount() > 1 && mKeyTimerHandler.isInKeyRepeat()) {
                mKeyTimerHandler.cancelKeyRepeatTimer();
            }
            mMultitouchHelper.setOffscreenHeight(offscreenHeight);
            mMultitouchHelper.processMotionEvent(getContext(), me, this);
            return true;
        }

        // The touch position is read here because the queued job runs later, when the event may
        // have been recycled.
        final float x = me.getX(), y = me.getY();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.onTouchAtPosition(x, y);
            }
        });
        return handlePointerEvent(me, offscreenHeight);
    }

    /**
     * When the window turns visible and no refreshTheme ran since it was last hidden, the theme is
     * refreshed. When it turns hidden, the flag is cleared and video is disabled, which also posts
     * a stop.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            if (!mThemeLoaded) {
                /*
                 * Theme need to be loaded when keyboard was not loaded before
                 * i.e. onSurfaceResume was not called yet
                 * */
                refreshTheme();
            }
        } else {
            mThemeLoaded = false;
            setVideoEnabled(false);
        }
    }

    /**
     * Reloads feedback settings, preview enablement and dismiss delay, and the spacebar hint,
     * which is on when the auto-correction threshold (default modest) enables auto-correction.
     */
    @Override
    public void loadSettings() {
        final Resources res = getResources();

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        AudioAndHapticFeedbackManager.getInstance().onSettingsChanged();
        final boolean showsKeysHints = Settings.readKeyPreviewPopupEnabled(prefs, res);
        final int popupDelay = Settings.readKeyPreviewPopupDismissDelay(prefs, res);
        setKeyPreviewConfig(showsKeysHints, popupDelay);

        final String autoCorrectionThreshold = prefs.getString("auto_correction_threshold",
                getResources().getString(R.string.auto_correction_threshold_mode_index_modest));
        boolean hasAutoCorrection = Settings.isAutoCorrectEnabled(autoCorrectionThreshold, res);
        setShowSpacebarHint(hasAutoCorrection);
    }

    @Override
    public boolean isKeyPreviewEnabled() {
        return mKeyPreviewEnabled;
    }

    /**
     * A null key gets the base typeface and letter size; otherwise the key picks them from
     * mKeyDrawParams.
     */
    @Override
    public Paint createKeyPaint(Key key) {
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (key == null) {
            paint.setTypeface(mKeyDrawParams.mTypeface);
            paint.setTextSize(mKeyDrawParams.mLetterSize);
        } else {
            paint.setTypeface(key.selectTypeface(mKeyDrawParams));
            paint.setTextSize(key.selectTextSize(mKeyDrawParams));
        }
        return paint;
    }

    /**
     * Loads icons, the current theme, its preferences, the key text color and the typeface. It
     * expects the theme's resources to be loaded already, because getRes() is read without a null
     * check.
     */
    public void initTheme() {
        AppManager appManager = AppManager.getInstance(getContext());
        new KeyboardIconsSet().loadIcons();
        mTheme = appManager.getCurrentTheme();
        mPrefs = appManager.getThemePrefs();
        mCustomColor = mPrefs.getBoolean("colorKeyBottomLayer.settings.activation.colorKeyBottomLayer.key", false);

        Log.d(TAG, "initTheme thm.keyFontColor " + mTheme.getRes().keyFontColor.intValue() + " mCustomColor " + mCustomColor);

        // Example: no custom popup font color is stored and the default font color is stored as X.
        // sysPopUpTColor and sysFontTColor are then X, and mKeyTextColor becomes X unless the
        // custom font color is stored and custom color is on.
        int sysPopUpTColor = mPrefs.getInt("colorKeyBottomLayer.settings.custom.popup.font.key", mPrefs.getInt("colorKeyBottomLayer.settings.default.font.key", 0));
        int sysFontTColor = mPrefs.getInt("colorKeyBottomLayer.settings.custom.popup.font.key", sysPopUpTColor);

        mKeyTextColor = !mCustomColor ? mPrefs.getInt("colorKeyBottomLayer.settings.custom.popup.font.key", sysPopUpTColor) : mPrefs.getInt("colorKeyBottomLayer.settings.custom.font.key", sysFontTColor);


        // Set typeface with support for custom fonts from themes
        if (mTheme.isCustom() && mTheme.getRes().themeFont.value != null) {
            mKeyTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + mTheme
                    .getRes().themeFont.value);
        } else {
            // Use default if no font set
            mKeyTypeface = appManager.getDefaultTypeface();
        }
        // The bold typeface is derived from whichever key typeface was chosen above.
        mBoldTypeface = Typeface.create(mKeyTypeface, Typeface.BOLD);

        DisplayMetrics dm = new DisplayMetrics();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        d.getMetrics(dm);

    }

    @Override
    public boolean isMoreKeysShowing() {
        return mMoreKeysPanel != null && mMoreKeysPanel.isShowingInParent();
    }

    /**
     * Stores the keyboard and refreshes label metrics. The view's key attributes with the app
     * default typeface are applied first, then the keyboard's own attributes, so the keyboard's
     * values are applied last. It then requests a layout.
     */
    public void applyKeyboardLayout(Keyboard keyboard) {
        mKeyboard = keyboard;
        LatinImeLogger.onSetKeyboard(keyboard);
        // Example: a most common key height of 160 and a vertical gap of 10 give a key height of
        // 150 for the metrics.
        final int keyHeight = keyboard.mMostCommonKeyHeight - keyboard.mVerticalGap;
        mKeyVisualAttributes.mTypeface = AppManager.getInstance(getContext()).getDefaultTypeface();
        mKeyDrawParams.updateParams(keyHeight, mKeyVisualAttributes);
        mKeyDrawParams.updateParams(keyHeight, keyboard.mKeyVisualAttributes);
        requestLayout();
    }

    /**
     * The effect name is sent to the renderer through queueEvent; an empty string is passed as is.
     */
    void setEffect(final String effect) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.trySetEffect(effect);
            }
        });
    }

    public void setKbdHolderV(View kbdHolderV) {
        mKbdHolderView = kbdHolderV;
    }

    /**
     * Cancels pending key timers, applies the layout, points the key detector at the new keyboard,
     * clears cached panels, finds the spacebar, notifies accessibility and pushes the keyboard to
     * the renderer.
     */
    @Override
    public void setKeyboard(Keyboard keyboard) {
        Log.d(TAG, "setKeyboard ");
        // Remove any pending messages.
        mKeyTimerHandler.removeAllPendingMessages();

        applyKeyboardLayout(keyboard);


        // Touch coordinates are shifted left and up by the view's padding, and down by the
        // vertical correction from the style.
        mKeyDetector.setKeyboard(keyboard,
                -getPaddingLeft(),
                -getPaddingTop() + getVerticalCorrection());
        PointerTracker.setKeyDetector(mKeyDetector);
        mMoreKeysKeyboardCache.clear();
        // 32 is the character code of the space key.
        mSpacebarKey = keyboard.getKey(32);
        AccessibleKeyboardViewProxy.getInstance().onKeyboardChanged();
        applyKeyboardToRenderer();
    }

    /**
     * The listener is stored for long presses and panels and also given to PointerTracker for
     * normal key input.
     */
    public void setKeyboardActionListener(KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
        PointerTracker.setKeyboardActionListener(listener);
    }

    /**
     * Redraws the spacebar when the language label's alpha changes.
     */
    @ExternallyReferenced
    public void setLanguageOnSpacebarAnimAlpha(int alpha) {
        invalidateKey(mSpacebarKey);
    }

    @Override
    public void setMainDictionaryAvailability(boolean mainDictionaryAvailable) {
        PointerTracker.setMainDictionaryAvailability(mainDictionaryAvailable);
    }

    /**
     * The renderer flag change is queued; disabling also posts a stop of the player.
     */
    public void setVideoEnabled(final boolean enabled) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.trySetVideoEnabled(enabled);
            }
        });
        if (!enabled) {
            postStopPlaying();
        }
    }

    /**
     * On Android 12 and later a VISIBLE change also runs the window visibility logic. The overlay
     * is hidden on every call. Errors are logged locally and to Crashlytics instead of
     * propagating.
     */
    @Override
    public void setVisibility(int visibility) {
        try {
            super.setVisibility(visibility);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && visibility == VISIBLE) {
                onWindowVisibilityChanged(visibility);
            }
            if (mOverlayView != null) {
                mOverlayView.setVisibility(GONE);
            }
        } catch (Exception e) {
            Log.e(TAG, "setVisibility", e);
            FirebaseHelper.logException(e);
        }
    }

    /**
     * The background is undimmed in every case. Only when a panel is showing is its container
     * removed from its FrameLayout, the overlay's copy dismissed and the panel reference cleared.
     */
    @Override
    public void dismissMoreKeys(MoreKeysPanel panel) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                mRenderer.setDimBackground(false);
            }
        });
        if (isMoreKeysShowing()) {
            ((MoreKeysKeyboardView) panel).mParentKeyboardView = null;
            ((FrameLayout) mMoreKeysPanel.getContainerView().getParent()).removeView(mMoreKeysPanel.getContainerView());
            if (mOverlayView != null) {
                mOverlayView.dismissMoreKeys();
            }
            mMoreKeysPanel = null;
        }
    }

    /**
     * Only the sliding-input flag is passed to PointerTracker; the gesture and long-press shift
     * flags are not used here.
     */
    @Override
    public void setTrackingEnabled(boolean isSlidingKeyInputEnabled,
                                   boolean isGestureEnabled, boolean isLongPressShiftEnabled) {
        PointerTracker.setSlidingKeyInputEnabled(isSlidingKeyInputEnabled);
    }

    /**
     * The screenshot is taken in a queued renderer job and delivered through a Handler made on the
     * calling thread, so the callback runs on that thread's looper. The caller must therefore be
     * on a thread with a Looper.
     */
    public void takeScreenshot(ImgCallback callback) {
        Handler handler = new Handler();
        queueEvent(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = mRenderer.takeScreenshot();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapReady(bitmap);
                    }
                });
            }
        });
    }

    /**
     * After mLongPressTimeout a preview message for this tracker fires and the pointer's preview
     * is dismissed.
     */
    @Override
    public void scheduleLongPress(PointerTracker tracker) {
        mDrawingHandler.scheduleDrawPreview(mLongPressTimeout, tracker);
    }

    /**
     * Builds a new preview view for the tracker's key, themed with custom or default background
     * and the key text color, filled with the label or the preview icon, measured and placed above
     * the key in window coordinates, then shown on the overlay.
     */
    @Override
    public void showKeyPreview(PointerTracker tracker) {
        final KeyPreviewDrawParams previewParams = mKeyPreviewParams;
        Key previewKey;
        final Keyboard keyboard = getKeyboard();
        if (!mKeyPreviewEnabled) {
            // With previews off, only the offset used by more-keys panels is set; the negative
            // vertical gap puts the panel's anchor at the key's top less one gap.
            previewParams.mPreviewVisibleOffset = -keyboard.mVerticalGap;
            return;
        }

        final TextView previewText = mTheme.isCustom() ? createCustomPreview(tracker.mPointerId) : createDefaultPreview(tracker.mPointerId);
        // A pending dismissal for this tracker is cancelled so it cannot remove the preview about
        // to be shown.
        mDrawingHandler.cancelPreviewDraw(tracker);
        previewKey = tracker.getKey();
        if (previewKey == null) {
            return;
        }

        if (mTheme.isCustom()) {
            previewText.setBackgroundDrawable(mTheme.getRes().keyBackgroundBottomLayer.drawable());
        } else {
            previewText.setBackgroundDrawable(mTheme.getRes().previewTextBackground.drawable());
        }
        previewText.setTextColor(mKeyTextColor);
        previewText.setGravity(Gravity.CENTER);
        final Drawable background = previewText.getBackground();
        final String label = previewKey.getPreviewLabel();
        previewText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Text keys get the preview text size and key typeface; keys without a preview label show
        // their preview icon below empty text.
        if (label != null) {
            previewText.setCompoundDrawables(null, null, null, null);
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_PX, previewKey.selectPreviewTextSize(mKeyDrawParams));
            previewText.setTypeface(mKeyTypeface);
            previewText.setText(label);
        } else {
            previewText.setCompoundDrawables(null, null, null, previewKey.getPreviewIcon(keyboard.mIconsSet));
            previewText.setText(null);
        }
        previewText.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int keyDrawWidth = previewKey.getDrawWidth();
        final int previewWidth = previewText.getMeasuredWidth();
        final int previewHeight = mKeyPreviewHeight;

        Log.d(TAG, "preview keyDrawWidth " + keyDrawWidth + " previewWidth " + previewText.getMeasuredWidth() +
                " previewHeight " +  previewText.getMeasuredHeight() + "padding l  " + previewText.getPaddingLeft() +
                " r " +  previewText.getPaddingRight());
        if (background != null) {
            Log.d(TAG, "preview background drawable w " + background.getIntrinsicWidth() + " h " + background.getIntrinsicHeight());
        }

        // Example: a measured width of 90 with 10 px padding on each side gives a visible width of
        // 70; a preview height of 120 with 8 px top and bottom padding gives a visible height of
        // 104.
        previewParams.mPreviewVisibleWidth = previewWidth - previewText.getPaddingLeft() - previewText.getPaddingRight();
        previewParams.mPreviewVisibleHeight = previewHeight- previewText.getPaddingTop() - previewText.getPaddingBottom();
        previewParams.mPreviewVisibleOffset = mKeyPreviewOffset - previewText.getPaddingBottom();

        mKbdHolderView.getLocationInWindow(mLocationInWindow);

        // The key preview is horizontally aligned with the center of the touch-down key.
        int previewX = previewKey.getDrawX() - (previewWidth - keyDrawWidth) / 2 +
                CoordinateUtils.x(mLocationInWindow);
        // Example: a key drawn at x 100 and 60 wide with a 90 wide preview gives 100 - 15 = 85
        // plus the holder's window x. With a holder 1080 wide the result is clamped to 0..990.
        if (previewX < 0) {
            previewX = 0;
        } else if (previewX > mKbdHolderView.getWidth() - previewWidth) {
            previewX = mKbdHolderView.getWidth() - previewWidth;
        }

        // Example: a key at y 200, preview height 120 and offset 10 give 90 plus the holder's
        // window y.
        int previewY = previewKey.getY() - previewHeight + mKeyPreviewOffset +
                CoordinateUtils.y(mLocationInWindow);

        if (mOverlayView != null) {
            mOverlayView.showKeyPreview(previewKey, tracker.mPointerId, previewText,
                    previewX, previewY, previewWidth, previewHeight);
        }
    }

    /**
     * Called from loadSettings; the delay becomes the wait scheduleLongPress uses.
     */
    @Override
    public void setKeyPreviewConfig(boolean previewEnabled, int delay) {
        mKeyPreviewEnabled = previewEnabled;
        mLongPressTimeout = delay;
    }


    /**
     * Releases trackers and timers like release, and also drops cached more-keys keyboards.
     */
    @Override
    public void reset() {
        release();
        mMoreKeysKeyboardCache.clear();
    }

    @Override
    public PointerTracker.DrawingProxy getDrawingProxy() {
        return this;
    }

    @Override
    public void setSlidingKeyInputPreviewEnabled(boolean sharedPreferences) {

    }

    /**
     * Handler bound to the view through StaticInnerHandlerWrapper. Each message carries what to do
     * and, for previews, the PointerTracker it concerns.
     */
    static class DrawingHandler extends StaticInnerHandlerWrapper<WokeKeyboardView> {
        DrawingHandler(WokeKeyboardView outerInstance) {
            super(outerInstance);
        }

        private static final int MSG_SHOW_KEY_PREVIEW = 0;
        private static final int MSG_UPDATE_SUGGESTIONS = 1;

        /**
         * Only preview messages are removed; scheduled suggestion updates stay queued.
         */
        private void cancelPendingDraws() {

            removeMessages(MSG_SHOW_KEY_PREVIEW);

        }

        /**
         * Messages are dropped once the outer view is no longer available. A preview message
         * dismisses its tracker's preview; a suggestion message passes empty suggestions to the
         * view.
         */
        @Override
        public void handleMessage(Message msg) {
            final WokeKeyboardView outerInstance = getOuterInstance();
            if (outerInstance == null) {
                return;
            }
            final PointerTracker tracker = (PointerTracker) msg.obj;
            switch (msg.what) {
                case MSG_SHOW_KEY_PREVIEW:
                    outerInstance.updateOverlayForPointer(tracker);
                    break;
                case MSG_UPDATE_SUGGESTIONS:
                    outerInstance.onShowSuggestions(SuggestedWords.EMPTY);
                    break;
            }
        }

        void cancelAllDraws() {
            cancelPendingDraws();
        }

        /**
         * Removes only the preview messages whose object is this tracker, leaving other pointers'
         * dismissals in place.
         */
        void cancelPreviewDraw(final PointerTracker tracker) {
            removeMessages(MSG_SHOW_KEY_PREVIEW, tracker);
        }

        void scheduleSuggestions(long delayInMillis) {
            sendMessageDelayed(obtainMessage(MSG_UPDATE_SUGGESTIONS), delayInMillis);
        }

        void scheduleDrawPreview(final long delay, final PointerTracker tracker) {
            sendMessageDelayed(obtainMessage(MSG_SHOW_KEY_PREVIEW, tracker), delay);
        }
    }

    /**
     * Bus event that asks the renderer to run or skip its start animation; onStartAnimationEvent
     * passes the flag on.
     */
    public static class StartAnimationEvent {
        public boolean startAnimation;

        public StartAnimationEvent(boolean startAnimation) {
            this.startAnimation = startAnimation;
        }

        @Override
        public String toString() {
            return "StartAnimationEvent " + startAnimation;
        }
    }
}
