/*
 * Picker that lists device images from MediaStore in a three-column grid and then crops a chosen
 * one at 2:1. It has two states tracked by isCropping: the grid, and the crop view entered when
 * GalleryAdapter calls setCropImage. The crop button posts an "update" BoomViewEvent carrying the
 * cropped bitmap on the global bus and hides the picker, and BoomMainView handles that event. The
 * close button steps back from crop to grid, or hides the whole picker when already in the grid.
 */
package com.privolor.keyboard.ui.boomtext;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.canhub.cropper.CropImageView;
import com.privolor.keyboard.theme.GlobalEventBus;

import java.io.File;
import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class GridGallery extends RelativeLayout {

    GalleryAdapter galleryAdapter;
    RecyclerView galleryRecycler;
    ImageView closeButton;
    CropImageView cropView;
    RelativeLayout cropHolder;
    TextView cropButton;
    TextView titleView;
    /**
     * True while the crop view is shown instead of the grid; it decides what the close button
     * does.
     */
    boolean isCropping = false;
    private Context context;

    public GridGallery(Context context, int spacing, int size){
        super(context);
        // Kept for building the FileProvider URI in setCropImage.
        this.context = context;
        setupViews(spacing, size);
    }

    /**
     * Queries the external images table and collects the file path of every row, in the provider's
     * default order.
     */
    private ArrayList loadImagePaths(Context context) {
        ArrayList paths = new ArrayList();
        final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
        Uri sourceUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = context.getContentResolver();
        Cursor imageCursor = resolver.query(sourceUri, columns, null, null, null);
        final int pathColumnIndex = imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        // getColumnIndexOrThrow throws if the bucket-name column is missing, but its value is
        // never read.
        imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (imageCursor.moveToNext()) {
            String path = imageCursor.getString(pathColumnIndex);
            paths.add(path);
        }
        return paths;
    }

    private void setupViews(int spacing, int size){
        inflate(getContext(), R.layout.gridgallery, this);
        galleryRecycler = findViewById(R.id.gallery_rv);

        closeButton = findViewById(R.id.close_gallery);
        closeButton.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // From the crop state it returns to the grid and hides the crop button; from the
                // grid it hides the picker. The title is reset in both cases.
                if(isCropping){
                    titleView.setText("Choose a background");
                    cropHolder.setVisibility(GONE);
                    galleryRecycler.setVisibility(VISIBLE);
                    isCropping = false;
                    cropButton.setVisibility(GONE);
                }else{
                    setVisibility(GONE);
                    titleView.setText("Choose a background");
                }
            }
        });

        // Image paths are read once here; newly added images appear only after BoomMainView builds
        // a new GridGallery, which happens after a close drops its reference.
        galleryAdapter = new GalleryAdapter(getContext(), loadImagePaths(getContext()), size, spacing, this);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        galleryRecycler.setLayoutManager(layoutManager);
        galleryRecycler.setAdapter(galleryAdapter);


        cropView = findViewById(R.id.cropImageView);
        cropHolder = findViewById(R.id.cropHolder);
        cropButton = findViewById(R.id.crop);
        cropButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // BoomMainView's handleEvent turns this "update" event into a bitmap-type
                // selection.
                BoomMainView.BoomViewEvent event = new BoomMainView.BoomViewEvent("update");
                event.bitmap = cropView.getCroppedImage();
                GlobalEventBus.getBus().post(event);
                setVisibility(GONE);
            }
        });

        titleView = findViewById(R.id.choose);
    }


    /**
     * Switches to the crop state before loading, so the crop view shows even if the URI lookup
     * fails and the error is only printed. The file path becomes a content URI through the
     * FileProvider authority, is loaded asynchronously, and the frame is locked to 2:1 to match
     * BoomMainView's preview.
     */
    public void setCropImage(String img){
        titleView.setText("Crop your image");
        isCropping = true;
        cropButton.setVisibility(VISIBLE);
        cropHolder.setVisibility(VISIBLE);
        galleryRecycler.setVisibility(GONE);
        try {
            Uri photoURI = FileProvider.getUriForFile(context,
                    "live.wallpaper.widgets3d.fileprovider",
                    new File(img));
            cropView.setImageUriAsync(photoURI);
            cropView.setAspectRatio(2, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
