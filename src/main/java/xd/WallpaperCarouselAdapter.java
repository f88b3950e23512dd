/*
 * Binds CarouselItems to recycled holders. setItems replaces the list. onBindViewHolder sets the
 * text and the badge, starts a Picasso load for the thumbnail and binds the video through Kohii.
 * The load's callback reports through report, which looks up the holder's current position.
 * Holders are reused, so every bind sets each view's state in both branches instead of only when a
 * value is present.
 */
package xd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import kohii.v1.exoplayer.Kohii;
import live.wallpaper.widgets3d.R;

/**
 * The carousel's items: each shows the wallpaper's name, its premium badge and its thumbnail, and
 * plays its video preview through Kohii when it has one (with sound only when playSound is set).
 * The thumbnail's load result is reported to the ResourceStateListener by adapter position; an
 * item without a thumbnail reports an error.
 */
public class WallpaperCarouselAdapter extends RecyclerView.Adapter<WallpaperCarouselAdapter.ItemHolder> {
    private final Context context;
    private final int layoutRes;
    private final Kohii kohii;
    private final boolean playSound;
    private final ResourceStateListener listener;
    /**
     * The adapter's own copy, so later changes to the caller's list are not seen until setItems is
     * called again.
     */
    private final List<CarouselItem> items = new ArrayList<>();

    public WallpaperCarouselAdapter(Context context, int layoutRes, Kohii kohii, boolean playSound, ResourceStateListener listener) {
        this.context = context;
        this.layoutRes = layoutRes;
        this.kohii = kohii;
        this.playSound = playSound;
        this.listener = listener;
    }

    /**
     * Clears, refills and redraws every row; an empty list empties the carousel, and a null list
     * throws NullPointerException at addAll.
     */
    public void setItems(List<CarouselItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the single layoutRes; viewType is ignored.
        return new ItemHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        CarouselItem item = items.get(position);
        holder.name.setText(item.getName());
        // GONE rather than INVISIBLE, so a reused holder also gives up the badge's space.
        holder.premium.setVisibility(item.isPremium() ? View.VISIBLE : View.GONE);
        if (item.getThumbnail().isEmpty()) {
            // Cancels any load still pending for this recycled ImageView, so a previous item's
            // thumbnail cannot arrive after the placeholder is set.
            Picasso.get().cancelRequest(holder.preview);
            holder.preview.setImageResource(R.drawable.wallpaper_thumb);
            // Reported synchronously with the bind position, because nothing is loaded.
            listener.onResourceStateChanged(position, ResourceLoadedState.Error);
        } else {
            // The callbacks run later, when the holder may already show another item; they
            // therefore receive the holder and not this position.
            Picasso.get().load(item.getThumbnail()).into(holder.preview, new Callback() {
                @Override
                public void onSuccess() {
                    report(holder, ResourceLoadedState.Loaded);
                }

                @Override
                public void onError(Exception e) {
                    // Replaces the failed image with the placeholder so the row never stays blank.
                    holder.preview.setImageResource(R.drawable.wallpaper_thumb);
                    report(holder, ResourceLoadedState.Error);
                }
            });
        }
        if (item.getVideo().isEmpty()) {
            // Hiding the video in this branch matters because a reused holder may still show it
            // from an earlier item.
            holder.video.setVisibility(View.GONE);
        } else {
            holder.video.setVisibility(View.VISIBLE);
            // Volume is either 0 or 1; Kohii binds the video address to this TextureView.
            kohii.setUp(item.getVideo()).withVolume(playSound ? 1f : 0f).bind(holder.video);
        }
    }

    private void report(ItemHolder holder, ResourceLoadedState state) {
        // NO_POSITION once the holder is unbound or its item is removed; such late results are
        // dropped instead of being reported against the wrong row.
        int position = holder.getBindingAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            listener.onResourceStateChanged(position, state);
        }
    }

    /**
     * Looks up the four row views once per inflated layout; every id must exist in layoutRes, or
     * its field is null and binding throws.
     */
    static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView preview;
        final TextureView video;
        final TextView name;
        final TextView premium;

        ItemHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(R.id.carousel_preview);
            video = itemView.findViewById(R.id.carousel_video);
            name = itemView.findViewById(R.id.carousel_name);
            premium = itemView.findViewById(R.id.carousel_premium);
        }
    }
}
