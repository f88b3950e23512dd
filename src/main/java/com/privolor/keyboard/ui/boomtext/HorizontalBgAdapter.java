/*
 * Shows the backgrounds as a horizontal strip of thumbnails and forwards taps to
 * BoomMainView.selectBackground. The item list is the same instance BoomMainView fills. The
 * selection is read from mainView.selectedResource at bind time, so the border follows the latest
 * selection once BoomMainView notifies the changed positions. Its nested view holder is also used
 * by GalleryAdapter and ListBgAdapter.
 */
package com.privolor.keyboard.ui.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.wallpaper.widgets3d.R;

public class HorizontalBgAdapter extends RecyclerView.Adapter<HorizontalBgAdapter.ViewHolderThumbnail> {

    List items;
    Context context;
    BoomMainView mainView;
    RelativeLayout.LayoutParams itemParams;
    int thumbSize;
    int thumbMargin;

    public HorizontalBgAdapter(List items, BoomMainView mainView, int thumbSpace, int thumbSize) {
        this.items = items;
        this.mainView = mainView;
        this.thumbSize = thumbSize;
        thumbMargin = thumbSpace;

        itemParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        itemParams.setMargins(thumbSpace,thumbSpace,thumbSpace,thumbSpace);
    }

    /**
     * Looks up the four views of the bgthumbnail layout: border marks a selected or pressed item,
     * and playSign marks an animated one.
     */
    public static class ViewHolderThumbnail extends RecyclerView.ViewHolder {
        RelativeLayout holder;
        ImageView thumbnail;
        ImageView playSign;
        ImageView border;
        public ViewHolderThumbnail(View v) {
            super(v);
            holder = v.findViewById(R.id.holder);
            thumbnail = v.findViewById(R.id.imgThumbnail);
            playSign = v.findViewById(R.id.playSign);
            border = v.findViewById(R.id.border);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolderThumbnail holder, int position) {
        BackgroundResource resource = (BackgroundResource) items.get(position);

        // Putting the constant first means a null type shows no play sign instead of throwing.
        if(BackgroundResource.TYPE_GIF.equals(resource.type) ){
            holder.playSign.setVisibility(View.VISIBLE);

        }else{
            holder.playSign.setVisibility(View.GONE);
        }

        // Selection is matched by image value rather than by position, so every item with the same
        // image as the selection gets a border.
        if(resource.image.equals(mainView.selectedResource.image)){
            holder.border.setVisibility(View.VISIBLE);
        }else{
            holder.border.setVisibility(View.GONE);
        }

        // The strip loads the small thumbnail source, while the preview loads the full image.
        Picasso.get().load(resource.thumb).into(holder.thumbnail);
        holder.holder.setLayoutParams(itemParams);

        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time is the one selectBackground stores as
                // selectedPosition and later notifies.
                mainView.selectBackground(resource, position);
            }
        });

    }

    @Override
    public ViewHolderThumbnail onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);
        return new ViewHolderThumbnail(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
