/*
 * Binds a list of VfxItem to item_vfx cells and reports taps through a PublishSubject, leaving the
 * choice to the subscriber. The selection lives in the items' selected flags, while the single
 * loading cell is kept in the adapter; setSelected updates both and rebinds the whole grid.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import live.wallpaper.widgets3d.R;

/**
 * A grid of effects: each cell shows the effect's icon (or "None"), a frame on the selected one,
 * a video badge on one that waits for a rewarded video, and a progress bar while the one being
 * chosen downloads. clicks() gives the position of each tapped cell.
 */
public class VfxListAdapter extends RecyclerView.Adapter<VfxListAdapter.Holder> {
    private final LayoutInflater inflater;
    /**
     * A PublishSubject, so subscribers get only taps made after they subscribe.
     */
    private final PublishSubject<Integer> clicks = PublishSubject.create();
    private List<VfxItem> items;
    /**
     * At most one cell shows progress; NO_POSITION means none.
     */
    private int loadingPosition = RecyclerView.NO_POSITION;

    public VfxListAdapter(Context context, List<VfxItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public Observable<Integer> clicks() {
        return clicks;
    }

    /**
     * Replaces the list as given and rebinds every cell; the loading position is not reset here.
     */
    public void setItems(List<VfxItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /** Selects the cell at position, with its progress bar shown while loading. */
    public void setSelected(int position, boolean loading) {
        for (int i = 0; i < items.size(); i++) {
            // Clears every other flag, so exactly one item is selected, or none when position is
            // outside the list.
            items.get(i).selected = i == position;
        }
        loadingPosition = loading ? position : RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(inflater.inflate(R.layout.item_vfx, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time, since the holder is reused for other positions; a cell being
            // removed reports NO_POSITION and is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                clicks.onNext(position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VfxItem item = items.get(position);
        holder.none.setVisibility(item.none ? View.VISIBLE : View.GONE);
        // Cleared first because recycled holders still show the previous effect's icon; the none
        // entry and items without an icon stay blank.
        holder.icon.setImageDrawable(null);
        if (!item.none && item.iconUrl != null) {
            Picasso.get().load(item.iconUrl).into(holder.icon);
        }
        holder.frame.setVisibility(item.selected ? View.VISIBLE : View.GONE);
        holder.videoBadge.setVisibility(item.downloaded ? View.VISIBLE : View.GONE);
        // Compared with the position, not the item, so after setItems the progress stays on the
        // same index.
        holder.progress.setVisibility(position == loadingPosition ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView none;
        final View frame;
        final View videoBadge;
        final View progress;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.vfx_item_icon);
            none = itemView.findViewById(R.id.vfx_item_none);
            frame = itemView.findViewById(R.id.vfx_item_frame);
            videoBadge = itemView.findViewById(R.id.vfx_item_video_badge);
            progress = itemView.findViewById(R.id.vfx_item_progress);
        }
    }
}
