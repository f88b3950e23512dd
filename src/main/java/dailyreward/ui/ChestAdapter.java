/*
 * Binds each RewardChest to a cell that shows a closed, empty or opened chest, and runs the open
 * animation. Opening takes two steps: selectChest stores the index and asks for a rebind, and
 * onBindViewHolder, which then has the cell's views, starts the shake. When the shake ends, the
 * index is added to openedChests and the cell is rebound to show its content. One clickable flag
 * blocks taps on every chest while any chest shakes.
 */
package dailyreward.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.theme.supercolor.reward.RewardChest;
import com.privolor.keyboard.theme.supercolor.reward.chests.RewardChestsAdapter;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The chests grid of DailyRewardChestsDialog. A tap on a closed chest only selects it
 * (onChestSelected); the chest opens when the dialog calls selectChest, once the rewarded ad was
 * watched. Opening tells the listener at once (onRewardClaimed for a chest with a reward,
 * onChestOpening for an EMPTY one) and, when the shake has ended, onRewardRevealed with the
 * reward's name or R.string.daily_reward_nothing.
 */
public class ChestAdapter extends RecyclerView.Adapter<ChestAdapter.ItemViewHolder> {

    public interface ChestListener {
        void onChestSelected(int index);

        void onChestOpening();

        void onRewardRevealed(int chestIndex, String rewardName);

        void onRewardClaimed(RewardChest rewardChest);
    }

    private final Context context;
    private ChestListener listener;
    private final List<RewardChest> chests;
    /**
     * Indices of opened chests. Once an index is here, that chest is always drawn open and ignores
     * both taps and selectChest.
     */
    private final List<Integer> openedChests = new ArrayList<>();
    /**
     * Every shake that has been started, kept so that clear can stop them. Entries are only
     * removed by clear.
     */
    private final List<Animator> animators = new ArrayList<>();
    /** Chest index waiting to be opened on its next bind; -1 means none. */
    private int pendingOpenIndex = -1;
    /**
     * False from the start of a shake until its end, and shared by all cells.
     */
    private boolean clickable = true;

    public ChestAdapter(Context context, ChestListener listener, List<RewardChest> chests) {
        this.context = context;
        this.listener = listener;
        this.chests = chests;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_reward_chest, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return chests.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        // Views are recycled, so the rotation left by a shake and the visibility set for an opened
        // chest are reset before this chest's state is applied.
        holder.chestImage.setRotation(0f);
        holder.wallpaperView.setVisibility(View.INVISIBLE);
        holder.prizeText.setVisibility(View.INVISIBLE);
        holder.chestImage.setVisibility(View.VISIBLE);
        RewardChest chest = chests.get(i);
        if (openedChests.contains(i)) {
            showOpened(holder, chest);
        } else {
            holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestclosed));
        }
        // The click listener is set on every bind, using this bind's index.
        holder.itemView.setOnClickListener(v -> onChestClicked(i));

        if (pendingOpenIndex == i) {
            // Cleared first, so the rebinds after the animation do not open it again.
            pendingOpenIndex = -1;
            openChest(holder, chest, i);
        }
    }

    /** Opens the chest at index on its next bind, where its views can be animated. */
    public void selectChest(int index) {
        // Out-of-range and already-opened indices are ignored. A second call before the rebind
        // replaces the pending index.
        if (index < 0 || index >= chests.size() || openedChests.contains(index)) return;
        pendingOpenIndex = index;
        notifyItemChanged(index);
    }

    /** Ends the running animations without their listeners, and lets go of the listener. */
    public void clear() {
        // Listeners are removed before cancel because cancelling an animator still calls
        // onAnimationEnd, which would mark the chest opened and call the listener.
        for (Animator animator : animators) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animators.clear();
        // From here on every listener call is skipped, although the adapter can still bind.
        listener = null;
    }

    private void onChestClicked(int i) {
        // Taps are ignored while a chest opens and on chests already open.
        if (!clickable || openedChests.contains(i)) return;
        if (listener != null) listener.onChestSelected(i);
    }

    private static boolean isEmpty(RewardChest chest) {
        // A chest counts as empty both when it is the EMPTY marker and when it has no item, so
        // showOpened never reads a null item.
        return chest == RewardChest.EMPTY || chest.item == null;
    }

    private void showOpened(ItemViewHolder holder, RewardChest chest) {
        holder.prizeText.setVisibility(View.VISIBLE);
        if (isEmpty(chest)) {
            holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestempty));
            holder.prizeText.setText(R.string.daily_reward_chest_empty);
        } else {
            // The preview is loaded from the AppSettings live-wallpaper base plus images/ and the
            // item's preview_por, and it takes the place of the chest image.
            Picasso.get().load(AppSettings.getLivewallpaperUrl(context) + "images/" + chest.item.preview_por).into(holder.wallpaperPreview);
            holder.prizeText.setText(chest.item.name);
            holder.chestImage.setVisibility(View.INVISIBLE);
            holder.wallpaperView.setVisibility(View.VISIBLE);
        }
    }

    private void openChest(ItemViewHolder holder, RewardChest chest, int i) {
        // Taps stay blocked until the shake ends. The listener hears of the claim before the
        // animation starts, so the reward is handed over even if clear later cancels the shake.
        clickable = false;
        if (listener != null) {
            if (isEmpty(chest)) listener.onChestOpening();
            else listener.onRewardClaimed(chest);
        }
        AnimatorSet shake = RewardChestsAdapter.shakeAnimation(holder.chestImage);
        shake.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Recorded before the rebind so that onBindViewHolder takes the opened branch. For
                // chest 2 the order is: add 2, unblock taps, rebind 2, then call onRewardRevealed
                // with the item's name or the nothing string.
                openedChests.add(i);
                clickable = true;
                notifyItemChanged(i);
                if (listener != null) listener.onRewardRevealed(i, isEmpty(chest) ? context.getString(R.string.daily_reward_nothing) : chest.item.name);
            }
        });
        animators.add(shake);
        shake.start();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final ImageView chestImage;
        final TextView prizeText;
        final ImageView wallpaperPreview;
        final View wallpaperView;

        ItemViewHolder(View itemView) {
            super(itemView);
            chestImage = itemView.findViewById(R.id.chest);
            wallpaperView = itemView.findViewById(R.id.wallpaperView);
            wallpaperPreview = itemView.findViewById(R.id.wallpaperPreview);
            prizeText = itemView.findViewById(R.id.prize);
        }
    }
}
