/*
 * Binds a raw list of android.util.Pair items to item_credit rows, showing first as the title and
 * second as the URL text. Each view holder looks up both text views once, so binding only sets
 * text.
 */
package com.privolor.keyboard.theme.supercolor.about;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.R;

import java.util.List;

public class CreditsAdapter extends RecyclerView.Adapter<CreditsAdapter.ViewHolder> {

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView urlView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            urlView = itemView.findViewById(R.id.url);
        }
    }

    private Context context;
    /**
     * The list passed in is kept as is, not copied. Each element must be a Pair whose first and
     * second are CharSequence, or onBindViewHolder throws ClassCastException.
     */
    private List items;

    public CreditsAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pair item = (Pair) items.get(position);
        holder.titleView.setText((CharSequence)item.first);
        holder.urlView.setText((CharSequence)item.second);
    }

    @Override
    public CreditsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies layout params, but the row is not attached because RecyclerView adds
        // rows itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_credit, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // Reads the stored list directly, so later changes to it need an adapter notify call to
        // show.
        return items.size();
    }
}
