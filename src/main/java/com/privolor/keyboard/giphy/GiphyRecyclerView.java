/*
 * A horizontal, non-reversed RecyclerView that builds and owns its GiphyHorizontalAdapter in the
 * constructor.
 */
package com.privolor.keyboard.giphy;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GiphyRecyclerView extends RecyclerView
{
	Context context;
	GiphyHorizontalAdapter adapter;

	public GiphyRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);

		this.context=context;
		initAdapter();

	}

	public void initAdapter()
	{
		adapter = new GiphyHorizontalAdapter(context);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		this.setLayoutManager(layoutManager);
		this.setAdapter(adapter);

	}


	public void updateGifs(List<GiphyModel.GifElement> models)
	{
		// Replaces the adapter's whole list and triggers a full rebind; passing null empties the
		// row, since getItemCount counts null as zero.
		if (adapter==null)
			initAdapter();

		adapter.setItems(models);
		adapter.notifyDataSetChanged();
	}

}
