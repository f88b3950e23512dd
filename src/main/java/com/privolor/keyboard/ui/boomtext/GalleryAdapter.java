/*
 * Binds device image file paths into square thumbnails for the gallery grid, reusing
 * HorizontalBgAdapter's view holder and thumbnail layout. Tapping a thumbnail hands its path to
 * the owning GridGallery for cropping, while a touch listener shows the border for as long as the
 * item is pressed.
 */
package com.privolor.keyboard.ui.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import live.wallpaper.widgets3d.R;

public class GalleryAdapter extends RecyclerView.Adapter<HorizontalBgAdapter.ViewHolderThumbnail> {

    ArrayList paths;
    Context context;
    GridGallery gridGallery;
    /**
     * One params object, size by size with equal margins on all sides, is shared by every item.
     */
    private final RelativeLayout.LayoutParams itemParams;

    public GalleryAdapter(Context context, ArrayList paths, int size, int spacing, GridGallery grid) {
        gridGallery = grid;
        itemParams = new RelativeLayout.LayoutParams(size, size);
        itemParams.setMargins(spacing, spacing, spacing, spacing);
        this.context = context;
        this.paths = paths;
    }

    @Override
    public void onBindViewHolder(HorizontalBgAdapter.ViewHolderThumbnail holder, int position) {
        String path = (String) paths.get(position);
        // fit().centerCrop() scales each file to the thumbnail bounds, and the launcher icon is
        // shown until the image loads.
        Picasso.get().load(path).placeholder(R.drawable.ic_launcher_wavekeyboard).fit().centerCrop().into(holder.thumbnail);
        holder.holder.setLayoutParams(itemParams);

        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the raw file path, which GridGallery turns into a content URI before
                // cropping.
                gridGallery.setCropImage(path);
            }
        });

        // Every branch returns false, so the touch isn't consumed and the click listener still
        // fires; the border shows from the press until release or cancel.
        holder.holder.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Set the border to pressed state
                        holder.border.setVisibility(View.VISIBLE);
                        return false;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Set the border to its original state
                        holder.border.setVisibility(View.GONE);
                        return false;
                }
                return false;
            }
        });
    }

    @Override
    public HorizontalBgAdapter.ViewHolderThumbnail onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);
        // Uses the same thumbnail layout as the background adapters, so the play sign and border
        // views exist in each holder.
        return new HorizontalBgAdapter.ViewHolderThumbnail(v);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

}
