/*
 * Shows wallpaper previews in a RecyclerView and reports taps on them. Each row inflates the
 * gallery item layout, and Picasso loads that entry's preview image from the live-wallpaper base
 * URL. A tap is passed to an optional listener along with the row's adapter position. The listener
 * is handed to each holder when the holder is created, so setOnItemClickListener has to be called
 * before the list first lays out its rows.
 */
package com.privolor.keyboard.theme.supercolor.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.privolor.livewallpaper.data.AppAttrib;

import java.util.List;

public class WallpaperGalleryAdapter extends RecyclerView.Adapter<WallpaperGalleryAdapter.ViewHolder> {
    /**
     * The caller's list is kept by reference and each element is cast to AppAttrib on bind, so it
     * must only hold AppAttrib entries.
     */
    private List items;
    private OnItemClickListener itemClickListener;

    public WallpaperGalleryAdapter(List items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull WallpaperGalleryAdapter.ViewHolder holder, int position) {
        AppAttrib item = (AppAttrib) items.get(position);
        Context context = holder.itemView.getContext();
        // The image URL is the configured live-wallpaper base, then "images/", then the entry's
        // preview_por file name, so the base is expected to end with a separator.
        Picasso.get().load(AppSettings.getLivewallpaperUrl(context) + "images/" + item.preview_por).into(holder.previewImage);
    }

    @Override
    @NonNull
    public WallpaperGalleryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                 int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wallpaper_gallery_item, parent, false);
        // The listener is captured at creation time, so a holder made before
        // setOnItemClickListener keeps its old listener, which may be null.
        return new ViewHolder(itemView, itemClickListener);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView previewImage;
        private OnItemClickListener listener;

        public ViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.preview);
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and that value is passed through unchanged.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}
