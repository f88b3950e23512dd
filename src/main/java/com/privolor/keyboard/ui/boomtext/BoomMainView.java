/*
 * Keyboard panel where the user picks a background, types text over it and sends the result.
 * Construction inflates the layout and starts an asynchronous fetch of backgrounds. When the
 * backgrounds arrive, the horizontal strip is shown and the first item is selected. One
 * backgrounds list is shared with both adapters, which call back into selectBackground, while the
 * gallery's crop result reaches setCroppedBitmap through an event bus subscription that is live
 * only between attach and detach. Sending dispatches on the selected resource's type to
 * SendProcessing and shows a loading overlay that also disables the send button.
 */
package com.privolor.keyboard.ui.boomtext;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.privolor.keyboard.inputmethod.latin.LatinIME;
import com.privolor.keyboard.model.WaveAbcApi;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.keyboard.ui.RequestPermissionActivity;
import com.privolor.keyboard.ui.widget.QobRecyclerAdapter;
import com.privolor.keyboard.ui.widget.QuickAppsLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

public class BoomMainView extends RelativeLayout implements View.OnClickListener {

    ImageView compactButton;
    ImageView galleryButton;
    TextView sendButton;
    ImageView closeButton;

    int viewWidth;
    int bottomMargin;
    RecyclerView horizontalRecycler;
    RecyclerView listRecycler;

    ImageView expandButton;
    ImageView fullPreview;
    EditText textInput;

    RelativeLayout horizontalListHolder;
    RelativeLayout previewHolder;
    ImageView closeGridButton;
    RelativeLayout gridHolder;
    RelativeLayout rootView;
    RelativeLayout loadingView;
    boolean initialized = true;
    /**
     * 0 while the horizontal strip is shown and 1 while the grid is shown; the expand button
     * toggles on this value.
     */
    int viewMode;
    GridGallery gridGallery;
    HorizontalBgAdapter horizontalAdapter;
    /**
     * Current background, replaced by selectBackground or by a bitmap resource from
     * setCroppedBitmap; both adapters read its image at bind time to decide which thumbnail gets
     * the border, so it has to be set before their items bind.
     */
    public BackgroundResource selectedResource;
    ListBgAdapter listAdapter;
    SendProcessing sendProcessing;

    /**
     * Single list instance passed by reference into both adapters; onBackgroundsLoaded refills it
     * in place instead of replacing it, so the adapters see the new contents without being
     * rebuilt.
     */
    private final List backgrounds = new ArrayList();
    /**
     * Zero means the grid recycler's layout params have not been set yet; showGridList computes
     * them once and then skips the step.
     */
    int gridHeight = 0;

    String logTag = "BoomMainView";
    /**
     * Adapter position of the last selection, kept so the previously selected item can be redrawn
     * without its border when a new one is chosen.
     */
    int selectedPosition;

    /**
     * viewWidth sets the panel width and, through initViews, the preview size; bottomMargin lifts
     * the panel above the bottom edge of its parent.
     */
    public BoomMainView(Context context, int viewWidth, int bottomMargin) {
        super(context);

        this.viewWidth = viewWidth;
        this.bottomMargin = bottomMargin;
        initViews();
    }

    /**
     * Checked before opening the gallery, which reads image files from shared storage.
     */
    private boolean hasReadStoragePermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasWriteStoragePermission(){
        int permissionCheck = ContextCompat.checkSelfPermission(getContext().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_boom, this);
        LinearLayout boomViewLayout = findViewById(R.id.boomViewLayout);
        // The panel is viewWidth wide, pinned to the parent's bottom and raised by bottomMargin.
        RelativeLayout.LayoutParams wallpaperVpParams = new RelativeLayout.LayoutParams(viewWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wallpaperVpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wallpaperVpParams.setMargins(0, 0, 0, bottomMargin);
        boomViewLayout.setLayoutParams(wallpaperVpParams);

        previewHolder = findViewById(R.id.previewHolder);
        // The preview is half as tall as it is wide, e.g. a 1080 px panel gets a 540 px preview,
        // which matches the 2:1 crop ratio GridGallery enforces.
        previewHolder.setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewWidth / 2));

        galleryButton = findViewById(R.id.gallery);
        galleryButton.setOnClickListener(this);

        sendButton = findViewById(R.id.send);
        sendButton.setOnClickListener(this);

        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);

        closeGridButton = findViewById(R.id.closeGrid);
        closeGridButton.setOnClickListener(this);

        compactButton = findViewById(R.id.compact);
        compactButton.setOnClickListener(this);

        horizontalRecycler = findViewById(R.id.horizontal_recycler_view);
        listRecycler = findViewById(R.id.list_recycler_view);

        expandButton = findViewById(R.id.expand);
        expandButton.setOnClickListener(this);

        fullPreview = findViewById(R.id.fullPreview);
        textInput = findViewById(R.id.textToAdd);
        textInput.setTypeface(ResourcesCompat.getFont(this.getContext(), R.font.roboto_condensed_bold));

        horizontalListHolder = findViewById(R.id.horizontalListHolder);
        gridHolder = findViewById(R.id.gridHolder);

        rootView = findViewById(R.id.rootView);
        loadingView = findViewById(R.id.loading);

        // The fetch is started last, so every view its callbacks touch has already been looked up.
        loadBoomTexts();
    }

    /**
     * Collect BG images
     * @param images images metadata list
     */
    private void onBackgroundsLoaded(List images) {
        // Cleared and refilled in place so the adapters, which hold this same list, stay in step
        // with it.
        backgrounds.clear();
        backgrounds.addAll(images);

        // With an empty response the panel keeps no strip, no selection and a null
        // selectedResource.
        if (backgrounds.isEmpty()) {
            Log.w(logTag, "requestBgs - empty backgrounds response. Skipping.");
            return;
        }

        showHorizontalList();
        // Runs after showHorizontalList because selectBackground notifies horizontalAdapter, which
        // is only created there.
        selectBackground((BackgroundResource) backgrounds.get(0), 0);
    }

    /**
     * Load the boom text backgrounds.
     */
    private void loadBoomTexts(){
        // The request runs on the io scheduler and results are delivered on the main thread,
        // because both callbacks touch views.
        WaveAbcApi.createService(WaveAbcApi.KeyboardApi.class).getBoomTexts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBackgroundsLoaded, this::onLoadError);
    }

    private void onLoadError(Throwable throwable) {
        // Load errors are ignored.
    }

    private void showGallery(){
        // Without permission it starts the permission request and returns; the user has to tap the
        // gallery button again once permission is granted.
        if(!hasReadStoragePermission()){
            requestStoragePermission();
            return;
        }

        int padding = dpToPx(4);
        // Three thumbnails per row with six paddings between and around them, e.g. viewWidth 1080
        // and 4dp = 12 px at 3x density gives (1080 - 72) / 3 = 336 px.
        int thumbSize = (viewWidth - padding *6)/3;

        // The gallery view is built once and reused; the close handlers drop this reference so the
        // next open builds a new one with fresh image paths.
        if(gridGallery == null){
            gridGallery = new GridGallery(getContext(), padding, thumbSize);
            rootView.addView(gridGallery);
        }

        gridGallery.setVisibility(VISIBLE);
        gridGallery.bringToFront();
    }

    private void requestStoragePermission(){
        Context ctx = this.getContext();
        if(ctx == null){
            return;
        }
        Intent permissionIntent = new Intent(ctx, RequestPermissionActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when an activity is started from a context
        // that is not an activity.
        permissionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        permissionIntent.putExtra("extra_permissions_list",
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
        ctx.startActivity(permissionIntent);
    }

    private void showGridList(){
        if(backgrounds.isEmpty()){
            Log.d(logTag, "setGridList - backgrounds list is null. Skipping.");
            return;
        }

        // The adapter and the seven-column layout manager are created on the first expand and
        // reused after that.
        if(listAdapter == null){
            String theme = AppSettings.getCdnUrl(getContext());
            listAdapter = new ListBgAdapter(theme, backgrounds, this, dpToPx(5), dpToPx(40));

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 7);
            listRecycler.setLayoutManager(layoutManager);
        }

        if(gridHeight == 0){
            // Fits two rows of 40dp thumbnails, each with 5dp margins above and below: 2*40 + 4*5
            // = 100dp, e.g. 300 px at 3x density.
            gridHeight = dpToPx(40) * 2 + dpToPx(5) * 4;
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(viewWidth, gridHeight);
            rlp.addRule(RelativeLayout.BELOW, R.id.extendedTitle);
            listRecycler.setLayoutParams(rlp);
        }

        listRecycler.setAdapter(listAdapter);

        horizontalListHolder.setVisibility(GONE);
        gridHolder.setVisibility(VISIBLE);
        // Marks grid mode so the next tap on expand goes back to the strip.
        viewMode= 1;
    }

    private void showHorizontalList(){
        if(backgrounds.isEmpty()) {
            Log.d(logTag, "setHorizontalList - backgrounds list is null. Skipping.");
            return;
        }

        if(horizontalAdapter == null){
            // Strip thumbnails are 24dp squares with 4dp margins, and the layout manager scrolls
            // horizontally.
            horizontalAdapter = new HorizontalBgAdapter(backgrounds, this, dpToPx(4), dpToPx(24));

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            horizontalRecycler.setLayoutManager(linearLayoutManager);
        }

        horizontalRecycler.setAdapter(horizontalAdapter);

        gridHolder.setVisibility(GONE);
        horizontalListHolder.setVisibility(VISIBLE);
        // Focus moves to the text field so typed keys go there after leaving the grid.
        textInput.requestFocus();

        viewMode= 0;
    }

    public int dpToPx(int dp) {
        // Converts density-independent pixels to device pixels and rounds to the nearest one, e.g.
        // 40dp at density 2.75 is 110 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    @Subscribe
    public void handleEvent(BoomViewEvent event){
        switch (event.action){
            case "update":
                setCroppedBitmap(event.bitmap);
                break;
        }
    }

    public void sendContent() {
        // Created on the first send and reused for later sends.
        if(sendProcessing == null){
            sendProcessing = new SendProcessing(getContext(), this);
        }

        // Input state is reset on the keyboard service before any content is handed off.
        LatinIME.instance.clearInputState();
        LatinIME.instance.prepareForSend();
        setLoadingOn(true);

        // Assumes a selection exists; a null selectedResource is caught below, logged and the
        // loading overlay cleared.
        try {
            // The three type checks are separate ifs, but each resource holds one type string, so
            // at most one branch runs.
            if (selectedResource.type.equals(BackgroundResource.TYPE_GIF)) {
                // Animated backgrounds are handed over by image source together with the typed
                // text.
                sendProcessing.startDownload(selectedResource.image, textInput.getText().toString());

                // Log common analytics
                logSendEvent(selectedResource.image);
            }

            if (selectedResource.type.equals(BackgroundResource.TYPE_IMAGE)) {
                // Clears the loading overlay and returns so send can be retried once permission
                // is granted.
                if(!hasWriteStoragePermission()){
                    setLoadingOn(false);
                    requestStoragePermission();
                    return;
                }

                sendProcessing.startAddTextToImage(textInput.getText().toString(), selectedResource.image, getContext());

                // Log common analytics
                logSendEvent(selectedResource.image);
            }

            if (selectedResource.type.equals(BackgroundResource.TYPE_BITMAP)) {
                // Cropped bitmaps have no image source, so no send event is logged for them.
                sendProcessing.addTextToBitmap(selectedResource.bitmap, textInput.getText().toString());
            }

            // The text is cleared only after the hand-off succeeds; an exception skips this and
            // keeps the typed text.
            textInput.setText("");
        }catch(Exception e){
            Log.e(logTag, "send(), " , e);
            setLoadingOn(false);
        }
    }


    /**
     * Log an analytics "send" event
     * @param imageUrl URL to the image (used as a label)
     */
    public void logSendEvent(String imageUrl) {
        // Log common analytics
        Bundle params = new Bundle();
        params.putString("icon", "boom_text");
        params.putString("action", "boom_text_send");
        params.putString("label", imageUrl);
        QobRecyclerAdapter.logScreenAnalytics(params);
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d(logTag, "onAttatchedToWindow ");
        super.onAttachedToWindow();

        // Registering here and unregistering on detach limits crop-event delivery to the time the
        // panel is on screen.
        GlobalEventBus.register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.send:
                sendContent();
                break;
            case R.id.gallery:
                showGallery();
                break;
            case R.id.close:
                // Both close buttons post the same QuickOptionsSelected(4) event, drop the gallery
                // so it is rebuilt on the next open, and clear the loading overlay.
                GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(4));
                gridGallery = null;
                setLoadingOn(false);
                break;
            case R.id.closeGrid:
                GlobalEventBus.getBus().post(new QuickAppsLayout.QuickOptionsSelected(4));
                gridGallery = null;
                setLoadingOn(false);
                break;
            case R.id.expand:
                // Expand switches views by viewMode: from the strip to the grid, or from the grid
                // back to the strip.
                if(viewMode == 0){
                    showGridList();
                }
                else {
                    showHorizontalList();
                }
                break;
            case R.id.compact:
                showHorizontalList();
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister(this);
        Log.d(logTag, "onDetachedFromWindow ");
    }


    /**
     * Rebinds both the old and new positions so the border moves, e.g. choosing item 5 after item
     * 2 redraws items 2 and 5; listAdapter is skipped until the grid has been shown once.
     */
    public void selectBackground(BackgroundResource bgItem, int position) {
        selectedResource = bgItem;

        horizontalAdapter.notifyItemChanged(selectedPosition);
        horizontalAdapter.notifyItemChanged(position);

        if(listAdapter != null){
            listAdapter.notifyItemChanged(selectedPosition);
            listAdapter.notifyItemChanged(position);
        }

        selectedPosition = position;
        // Loads the full image into the preview, brings the text field above it and routes
        // keyboard input into that field.
        Picasso.get().load(bgItem.image).into(fullPreview);
        textInput.bringToFront();
        textInput.setText("");
        LatinIME.instance.inputController.setActiveEditText(textInput);

    }

    /**
     * Wraps the crop in a new bitmap-type resource with no image, so sendContent takes the bitmap
     * branch and no thumbnail matches it for the border on the next bind; selectedPosition is left
     * unchanged.
     */
    public void setCroppedBitmap(Bitmap croppedImage) {
        selectedResource = new BackgroundResource();
        selectedResource.type = BackgroundResource.TYPE_BITMAP;
        selectedResource.bitmap = croppedImage;
        fullPreview.setImageBitmap(croppedImage);
        textInput.bringToFront();
        textInput.setText("");
        LatinIME.instance.inputController.setActiveEditText(textInput);
    }

    protected void setLoadingOn(final boolean isOn){
        // Posting to the loading view's queue applies the change on the UI thread whatever thread
        // calls this; while the overlay is on it is raised to the front and send taps are blocked.
        loadingView.post(new Runnable() {
            public void run() {
        if (isOn) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.bringToFront();
            sendButton.setClickable(false);
        } else {
            loadingView.setVisibility(View.GONE);
            sendButton.setClickable(true);
        }
        }
        });
    }

    /**
     * Bus message whose bitmap is set by the poster after construction; only the "update" action
     * is acted on.
     */
    public static class BoomViewEvent {
        public String action;
        public Bitmap bitmap;

        public BoomViewEvent(String action) {
            this.action = action;
        }
    }

}
