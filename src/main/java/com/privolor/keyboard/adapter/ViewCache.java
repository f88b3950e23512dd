/*
 * Subclasses supply the factory. get reuses the most recently returned view first, because put
 * pushes and get polls at the same end of the deque.
 */
package com.privolor.keyboard.adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;

/**
 * A pool of views of one type: get takes a pooled view, or builds one through runWhenCacheEmpty
 * when the pool is empty; put returns a view to the pool.
 */
public abstract class ViewCache {

    private final Class<? extends View> type;
    private final ArrayDeque<View> views = new ArrayDeque<>();

    public ViewCache(Class<? extends View> type) {
        this.type = type;
    }

    public abstract View runWhenCacheEmpty(ViewGroup parent);

    public View get(ViewGroup parent) {
        View view = views.poll();
        // cast throws ClassCastException when a view, whether pooled or new from the factory, is
        // not of the pool's type.
        return type.cast(view != null ? view : runWhenCacheEmpty(parent));
    }

    public void put(View view) {
        views.push(view);
    }

    public int count() {
        return views.size();
    }
}
