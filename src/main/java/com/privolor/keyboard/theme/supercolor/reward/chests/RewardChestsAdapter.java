/*
 * Drives a four-slot chest-picking screen in a RecyclerView. Each bind draws a chest as closed,
 * opened and empty, or opened onto a wallpaper preview, and a tap or a requestOpen call starts a
 * shake-then-squash animation. When that animation ends, the position joins openedChests. From the
 * second opened chest on, the adapter sets awaitingResult and reports the prize text, and after
 * that taps go to the listener instead of opening chests. The clickable flag blocks taps while an
 * animation runs, and notifyDataSetChanged rebinds every slot from the shared state once it ends.
 */
package com.privolor.keyboard.theme.supercolor.reward.chests;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.reward.RewardItem;
import com.privolor.keyboard.theme.supercolor.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class RewardChestsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ChestListener listener;
    private List rewards;
    /**
     * Positions whose open animation has finished, stored as boxed Integers so contains(i) and
     * add(i) compare by value; the shown code only ever adds to it.
     */
    private ArrayList openedChests = new ArrayList();
    /**
     * Fixed at construction; later changes to the shared list do not switch between the gray and
     * normal states.
     */
    private boolean hasRewards = false;
    /**
     * Set once two chests are open; from then on taps are handed to onChestTapped instead of
     * opening a chest.
     */
    private boolean awaitingResult = false;
    /**
     * Cleared when an open animation starts and set again when it ends, so a tap cannot start a
     * second chest mid-animation.
     */
    private boolean clickable = true;
    private int rewardIndex = 0;
    /**
     * Becomes true once any opened chest holds a wallpaper and is never reset, so it decides the
     * prize text for every later report.
     */
    private boolean wonWallpaper = false;
    /**
     * Position that requestOpen asked to open on its next bind; -1 means none.
     */
    private int pendingOpenIndex = -1;
    /**
     * Holds the sets of the most recent open animation only, because each opening replaces the
     * list.
     */
    List<AnimatorSet> animators;
    private ColorMatrixColorFilter grayscaleFilter;

    interface ChestListener {
        void onChestTapped(int index);
        void onWallpaperRevealed(RewardItem rewardItem);
        void onEmptyChestOpened();
        void onRewardClaimed(int rewardIndex, String prizeText);
    }

    RewardChestsAdapter(Context context, ChestListener listener, List rewards) {
        this.context = context;
        this.listener = listener;
        hasRewards = !rewards.isEmpty();
        this.rewards = rewards;

        // For grayscale effect when no rewards are available
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 maps every pixel to its gray level, giving the disabled look.
        matrix.setSaturation(0);
        grayscaleFilter = new ColorMatrixColorFilter(matrix);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_reward_chest, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Always four slots. With rewards present, positions 0 to 3 index the list, so a non-empty
        // list needs at least four items.
        return 4;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemViewHolder holder = (ItemViewHolder) viewHolder;

        // Returns before the click listener and the pending-open check, so a rewardless grid
        // cannot be tapped and requestOpen does nothing visible.
        if (!hasRewards) {
            holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestclosed));
            holder.chestImage.setColorFilter(grayscaleFilter);
            return;
        }

        // Holders are recycled, so visibility and the color filter are reset before this
        // position's state is applied.
        holder.chestImage.setVisibility(View.VISIBLE);
        holder.chestImage.clearColorFilter();
        holder.wallpaperView.setVisibility(View.INVISIBLE);
        holder.prizeText.setVisibility(View.INVISIBLE);
        RewardItem rewardItem = (RewardItem) rewards.get(i);

        if (openedChests.contains(i)) {
            holder.prizeText.setVisibility(View.VISIBLE);
            if (rewardItem.wallpaper.isEmpty()) {
                holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestempty));
                holder.prizeText.setText("EMPTY");
            } else {
                // Same preview address that playOpenAnimation builds: the live-wallpaper base,
                // then images/ and preview_por.
                String wallpaperUrl = AppSettings.getLivewallpaperUrl(context) + "images/" + ((RewardItem) rewards.get(i)).wallpaper.preview_por;
                Picasso.get().load(wallpaperUrl).into(holder.wallpaperPreview);
                holder.prizeText.setText("WALLPAPER");
                holder.chestImage.setVisibility(View.INVISIBLE);
                holder.wallpaperView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.chestImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.img_chestclosed));
        }

        // The lambda captures this bind's holder and reward, so a click animates the views of the
        // current binding.
        holder.itemView.setOnClickListener((view) -> onChestClicked(i, holder, rewardItem, view));

        // Open the chest requested through requestOpen
        if (pendingOpenIndex == i) {
            // Cleared before opening so the rebind that follows the animation does not start it
            // again.
            pendingOpenIndex = -1;
            openChest(holder, rewardItem, i);
        }
    }

    /**
     * Opening waits for the bind so it uses the holder now attached to that position; this path
     * skips the clickable and openedChests checks that a tap goes through.
     */
    void requestOpen(int index) {
        pendingOpenIndex = index;
        notifyItemChanged(index);
    }

    private void onChestClicked(int i, ItemViewHolder holder, RewardItem rewardItem, View view) {
        // Taps during an animation or on an already opened chest are ignored.
        if (!clickable || openedChests.contains(i)) return;

        if (awaitingResult) {
            // Once two chests are open, the listener decides how to continue
            if (listener != null) listener.onChestTapped(i);
        } else {
            // Otherwise open the chest right away
            openChest(holder, rewardItem, i);
        }
    }

    /**
     * The listener hears about an empty or wallpaper chest as soon as the shake starts, before the
     * animation finishes and before the chest joins openedChests.
     */
    private void openChest(ItemViewHolder holder, RewardItem rewardItem, int i) {
        playOpenAnimation(holder, rewardItem, i);
        if (rewardItem.wallpaper.isEmpty()) {
            if (listener != null) listener.onEmptyChestOpened();
        } else {
            wonWallpaper = true;
            if (listener != null) listener.onWallpaperRevealed(rewardItem);
        }
    }

    /** The chest's shake: six 100 ms steps give a 600 ms shake of plus or minus 4 degrees that ends at 0. */
    public static AnimatorSet shakeAnimation(View chestImage) {
        AnimatorSet chestAnim = new AnimatorSet();
        chestAnim.playSequentially(new Animator[]{ObjectAnimator.ofFloat(chestImage, "rotation", 0.0f, 4.0f).setDuration(100),
                ObjectAnimator.ofFloat(chestImage, "rotation", 4.0f, -4.0f).setDuration(100),
                ObjectAnimator.ofFloat(chestImage, "rotation", -4.0f, 4.0f).setDuration(100),
                ObjectAnimator.ofFloat(chestImage, "rotation", 4.0f, -4.0f).setDuration(100),
                ObjectAnimator.ofFloat(chestImage, "rotation", -4.0f, 4.0f).setDuration(100),
                ObjectAnimator.ofFloat(chestImage, "rotation", 4.0f, 0.0f).setDuration(100)
        });
        return chestAnim;
    }

    /**
     * Timing: a 600 ms shake, then scaleY to 0.8 and back to 1.0 at 150 ms each. A wallpaper adds
     * a third step at ObjectAnimator's default 300 ms, so an empty chest takes about 900 ms and a
     * wallpaper chest about 1200 ms.
     */
    private void playOpenAnimation(ItemViewHolder holder, RewardItem rewardItem, int i) {
        clickable = false;
        this.animators = new ArrayList();
        // Kept as a local so both nested listeners see the same value.
        boolean hasWallpaper = !rewardItem.wallpaper.isEmpty();
        if (hasWallpaper) {
            String wallpaperUrl = AppSettings.getLivewallpaperUrl(this.context) + "images/" + rewardItem.wallpaper.preview_por;
            // The preview load starts now so the image can arrive during the 600 ms shake.
            Picasso.get().load(wallpaperUrl).into(holder.wallpaperPreview);
        }
        AnimatorSet chestAnim = shakeAnimation(holder.chestImage);
        this.animators.add(chestAnim);
        chestAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                View scaleView = holder.chestImage;
                // A wallpaper chest hides the chest image and squashes the preview container; an
                // empty one swaps in the empty-chest drawable and squashes the chest image itself.
                if (hasWallpaper) {
                    holder.chestImage.setVisibility(View.INVISIBLE);
                    holder.wallpaperView.setVisibility(View.VISIBLE);
                    scaleView = holder.wallpaperView;
                } else {
                    holder.chestImage.setImageDrawable(ContextCompat.getDrawable(getContext(RewardChestsAdapter.this),
                            R.drawable.img_chestempty));
                }

                AnimatorSet scaleAnim = new AnimatorSet();
                // Added to the shared list so cancelAnimations can stop this second stage as well.
                RewardChestsAdapter.this.animators.add(scaleAnim);
                List<Animator> animatorList = new ArrayList<>();
                animatorList.add(ObjectAnimator.ofFloat(scaleView, "scaleY", 0.8f).setDuration(150));
                animatorList.add(ObjectAnimator.ofFloat(scaleView, "scaleY", 1.0f).setDuration(150));
                if (hasWallpaper) {
                    // No duration is set, so the default 300 ms applies to this step.
                    animatorList.add(ObjectAnimator.ofFloat(holder.chestImage, "scaleY", 1.0F));
                }
                scaleAnim.playSequentially(animatorList);
                scaleAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Recorded only after both stages end; a chest stopped by cancelAnimations
                        // is never recorded because its listeners are removed first.
                        getOpenedChests(RewardChestsAdapter.this).add(i);

                        // With two or more opened, this also fires after any later opening, each
                        // time with the current prize text.
                        if (getOpenedChests(RewardChestsAdapter.this).size() >= 2) {
                            // Two chests are open: wait for the result and report the prize
                            setAwaitingResult(RewardChestsAdapter.this, true);
                            if (getListener(RewardChestsAdapter.this) != null) {
                                getListener(RewardChestsAdapter.this).onRewardClaimed(getRewardIndex(RewardChestsAdapter.this), getPrizeText(RewardChestsAdapter.this));
                            }
                        }

                        setClickable(RewardChestsAdapter.this, true);
                        // Rebinds all four slots so opened chests take their final drawable and
                        // label from openedChests.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                });
                scaleAnim.start();
            }

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
        chestAnim.start();
    }

    /**
     * If any opened chest held a wallpaper, the result is the gallery line with a leading newline;
     * otherwise it is Nothing.
     */
    private String buildPrizeText() {
        String prizeText = "";
        if (wonWallpaper) {
            prizeText = prizeText + "\n1 Free Wallpaper (check gallery)";
        } else {
            prizeText = prizeText + "Nothing";
        }
        return prizeText;
    }

    /**
     * Listeners are removed before cancel because AnimatorSet.cancel also calls onAnimationEnd,
     * which would start the next stage or record the chest.
     */
    void cancelAnimations() {
        if (animators != null) {
            for (AnimatorSet a : animators) {
                if (a != null && a.isRunning()) {
                    a.removeAllListeners();
                    a.cancel();
                }
            }
        }
    }

    /**
     * Caches the views each slot swaps between: the chest image, its prize label, and the
     * wallpaper preview inside its container.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView chestImage;
        TextView prizeText;
        ImageView wallpaperPreview;
        View wallpaperView;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.chestImage = itemView.findViewById(R.id.chest);
            this.wallpaperView = itemView.findViewById(R.id.wallpaperView);
            this.wallpaperPreview = itemView.findViewById(R.id.wallpaperPreview);
            this.prizeText = itemView.findViewById(R.id.prize);
        }
    }

    /**
     * These static accessors let the anonymous animation listeners read and write the adapter's
     * private state.
     */
    static Context getContext(RewardChestsAdapter adapter) {
        return adapter.context;
    }

    static ChestListener getListener(RewardChestsAdapter adapter) {
        return adapter.listener;
    }

    static ArrayList getOpenedChests(RewardChestsAdapter adapter) {
        return adapter.openedChests;
    }

    static int getRewardIndex(RewardChestsAdapter adapter) {
        return adapter.rewardIndex;
    }

    static void setClickable(RewardChestsAdapter adapter, boolean clickable) {
        adapter.clickable = clickable;
    }

    static void setAwaitingResult(RewardChestsAdapter adapter, boolean awaitingResult) {
        adapter.awaitingResult = awaitingResult;
    }

    static String getPrizeText(RewardChestsAdapter adapter) {
        return adapter.buildPrizeText();
    }
}
