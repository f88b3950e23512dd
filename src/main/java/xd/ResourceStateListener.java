/*
 * Callback through which the adapter reports preview load results.
 */
package xd;

import com.privolor.keyboard.theme.supercolor.videocarousel.ResourceLoadedState;

/**
 * Told by the carousel adapter when the preview of the item at an adapter position has loaded or
 * failed.
 */
public interface ResourceStateListener {
    /**
     * For asynchronous results, the position is looked up when the result arrives; results for a
     * holder that is no longer bound are dropped.
     */
    void onResourceStateChanged(int adapterPosition, ResourceLoadedState state);
}
