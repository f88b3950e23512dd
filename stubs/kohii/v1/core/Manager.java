package kohii.v1.core;

import android.view.View;
import android.view.ViewParent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Stand-in (im.ene.kohii is not served): a registered fragment's buckets (scrolling lists). When a
 * bucket settles, the playback whose view is nearest its centre plays and the others pause. The
 * playbacks are released when the fragment's view is destroyed.
 */
public class Manager implements DefaultLifecycleObserver {
    private final List<RecyclerView> buckets = new ArrayList<>();
    private final List<Playback> playbacks = new ArrayList<>();
    private final Consumer<Manager> onDestroy;

    public Manager(LifecycleOwner owner, Consumer<Manager> onDestroy) {
        this.onDestroy = onDestroy;
        owner.getLifecycle().addObserver(this);
    }

    public Manager addBucket(RecyclerView bucket) {
        buckets.add(bucket);
        bucket.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    refresh(recyclerView);
                }
            }
        });
        return this;
    }

    public void track(Playback playback) {
        for (RecyclerView bucket : buckets) {
            if (isInside(playback.view, bucket)) {
                playbacks.add(playback);
                bucket.post(() -> refresh(bucket));
                return;
            }
        }
        // Bound before its view joined a bucket: kept, and placed on the next refresh.
        playbacks.add(playback);
    }

    private static boolean isInside(View view, RecyclerView bucket) {
        ViewParent parent = view.getParent();
        while (parent != null) {
            if (parent == bucket) return true;
            parent = parent.getParent();
        }
        return false;
    }

    void refresh(RecyclerView bucket) {
        float centre = bucket.getWidth() / 2f;
        Playback best = null;
        float bestDistance = Float.MAX_VALUE;
        int[] bucketAt = new int[2];
        int[] viewAt = new int[2];
        bucket.getLocationInWindow(bucketAt);
        for (Playback playback : playbacks) {
            if (!playback.view.isAttachedToWindow() || !isInside(playback.view, bucket)) continue;
            playback.view.getLocationInWindow(viewAt);
            float distance = Math.abs(viewAt[0] - bucketAt[0] + playback.view.getWidth() / 2f - centre);
            if (distance < bestDistance) {
                best = playback;
                bestDistance = distance;
            }
        }
        for (Playback playback : playbacks) {
            playback.setPlaying(playback == best);
        }
    }

    @Override
    public void onDestroy(LifecycleOwner owner) {
        for (Playback playback : playbacks) {
            playback.release();
        }
        playbacks.clear();
        buckets.clear();
        onDestroy.accept(this);
    }
}
