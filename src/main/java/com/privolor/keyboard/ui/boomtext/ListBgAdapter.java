/*
 * Grid version of the background picker, shown when the panel is expanded. It binds the same
 * shared list as HorizontalBgAdapter and uses the same selection check and tap handling, with
 * thumbnail size and spacing given by the caller. BoomMainView creates it on the first expand and
 * notifies it of selection changes once it exists.
 */
package com.privolor.keyboard.ui.boomtext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import live.wallpaper.widgets3d.R;

public class ListBgAdapter extends RecyclerView.Adapter<HorizontalBgAdapter.ViewHolderThumbnail> {

    List items;
    Context context;
    BoomMainView mainView;
    RelativeLayout.LayoutParams itemParams;
    private String themeName;

    public ListBgAdapter(String theme, List items, BoomMainView mainView, int thumbSpace, int thumbSize) {
        this.items = items;
        this.mainView = mainView;

        // One params object, thumbSize square with thumbSpace margins on each side, is shared by
        // every item; BoomMainView passes 40dp and 5dp.
        itemParams = new RelativeLayout.LayoutParams(thumbSize, thumbSize);
        itemParams.setMargins(thumbSpace,thumbSpace,thumbSpace,thumbSpace);
        themeName = theme;
    }

    @Override
    public void onBindViewHolder(HorizontalBgAdapter.ViewHolderThumbnail holder, int position) {
        BackgroundResource resource = (BackgroundResource) items.get(position);

        // Compares against the literal "gif", the same value as BackgroundResource.TYPE_GIF.
        if(resource.type.equals("gif")){
            holder.playSign.setVisibility(View.VISIBLE);
        }else{
            holder.playSign.setVisibility(View.GONE);
        }

        // Matched by image value, so after a cropped bitmap is chosen, which has no image, no grid
        // item shows the border.
        if(resource.image.equals(mainView.selectedResource.image)){
            holder.border.setVisibility(View.VISIBLE);
        }else{
            holder.border.setVisibility(View.GONE);
        }

        Picasso.get().load(resource.thumb).into(holder.thumbnail);
        holder.holder.setLayoutParams(itemParams);

        holder.holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls back into BoomMainView, which rebinds the old and new positions in both
                // adapters.
                mainView.selectBackground(resource, position);
            }
        });

    }

    @Override
    public HorizontalBgAdapter.ViewHolderThumbnail onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        context = parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bgthumbnail, parent, false);
        return new HorizontalBgAdapter.ViewHolderThumbnail(v);
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero items.
        return items == null? 0 : items.size();
    }
}
