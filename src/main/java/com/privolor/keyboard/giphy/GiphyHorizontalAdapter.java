/*
 * Feeds a horizontal row of GIF or sticker items. Each row item is a GiphyImageView that Glide
 * fills from the item's fixed-width downsampled URL. A tap sends that URL and item to one shared
 * GiphyShare and logs an analytics event. setItems does not notify; GiphyRecyclerView.updateGifs
 * calls notifyDataSetChanged after it.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.privolor.keyboard.AnalyticsEvent;
import com.privolor.keyboard.theme.utils.Constants;

import java.util.List;

public class GiphyHorizontalAdapter extends RecyclerView.Adapter {
    List<GiphyModel.GifElement> items;
    Context context;

    GiphyShare share;

    public GiphyHorizontalAdapter(Context context) {
        this.context = context;
        share=new GiphyShare(context);
    }
    private void bindClick(final ImageView item, final GiphyModel.GifElement model, final String url)
    {
        // The listener is replaced on each bind, so a recycled view always shares the item it
        // currently shows.
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GiphyHorizontalAdapter.this.share.share(url, model);
                AnalyticsEvent.sendEventWithParams(Constants.ScreenAnalytics.GIPHY_ITEM, null);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GiphyImageView view = new GiphyImageView(context);
        return new ViewHolderGif(view);
    }

    public class ViewHolderGif extends RecyclerView.ViewHolder {
        public ViewHolderGif(final GiphyImageView itemView) {
            super(itemView);
        }
    }

    public int getItemCount() {
        // A null list counts as empty, so the row shows nothing before the first result arrives.
        return items == null ? 0 : items.size();
    }

    public void setItems(List<GiphyModel.GifElement> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ImageView item = (ImageView) holder.itemView;
        final GiphyModel.GifElement model = items.get(position);
        final String url = model.getImages().getFixedWidthDownsampled().getUrl();
        // Full height with wrap_content width lets GiphyImageView derive the width from the
        // image's aspect ratio; the margins of 7 are raw pixels.
        final ViewGroup.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(   LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(7,0,7,0);
        item.setLayoutParams(layoutParams);

        // DATA stores the downloaded source bytes on disk rather than transformed results.
        Glide.with(context).load(url).diskCacheStrategy( DiskCacheStrategy.DATA).fitCenter().into(item);
        bindClick(item, model, url);
    }
}
