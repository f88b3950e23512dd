package dailyreward.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.reward.RewardChest;

import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The grid of daily reward chests. Tapping a closed chest selects it; the dialog opens it with
 * selectChest once the rewarded ad has been watched.
 */
public class ChestAdapter extends RecyclerView.Adapter<ChestAdapter.ChestHolder> {

    public interface ChestListener {
        void onChestSelected(int selectedIndex);

        /** An empty chest is opening. */
        void onChestOpening();

        void onRewardRevealed(int chestIndex, String rewardName);

        /** A chest with an item is opening. */
        void onRewardClaimed(RewardChest rewardChest);
    }

    private final Context context;
    private final ChestListener listener;
    private final List<RewardChest> chests;
    private final boolean[] opened;

    public ChestAdapter(Context context, ChestListener listener, List<RewardChest> chests) {
        this.context = context;
        this.listener = listener;
        this.chests = chests;
        this.opened = new boolean[chests.size()];
    }

    @NonNull
    @Override
    public ChestHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChestHolder(LayoutInflater.from(context).inflate(R.layout.item_daily_reward_chest, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChestHolder holder, int position) {
        RewardChest chest = chests.get(position);
        if (opened[position]) {
            holder.chest.setImageResource(R.drawable.img_chestempty);
            holder.prize.setText(rewardName(chest));
            holder.itemView.setOnClickListener(null);
        } else {
            holder.chest.setImageResource(R.drawable.img_chestclosed);
            holder.prize.setText("");
            holder.itemView.setOnClickListener(v -> listener.onChestSelected(holder.getAdapterPosition()));
        }
    }

    @Override
    public int getItemCount() {
        return chests.size();
    }

    /**
     * Opens the chest at the index, once: an empty chest reveals "Nothing", a chest with an item
     * is claimed and reveals the item's name.
     */
    public void selectChest(int index) {
        if (index < 0 || index >= chests.size() || opened[index]) return;
        opened[index] = true;
        notifyItemChanged(index);
        RewardChest chest = chests.get(index);
        if (chest.item == null) {
            listener.onChestOpening();
        } else {
            listener.onRewardClaimed(chest);
        }
        listener.onRewardRevealed(index, rewardName(chest));
    }

    public void clear() {
        chests.clear();
        notifyDataSetChanged();
    }

    private static String rewardName(RewardChest chest) {
        return chest.item == null || chest.item.name == null ? "Nothing" : chest.item.name;
    }

    static class ChestHolder extends RecyclerView.ViewHolder {
        final ImageView chest;
        final TextView prize;

        ChestHolder(View itemView) {
            super(itemView);
            chest = itemView.findViewById(R.id.chest);
            prize = itemView.findViewById(R.id.prize);
        }
    }
}
