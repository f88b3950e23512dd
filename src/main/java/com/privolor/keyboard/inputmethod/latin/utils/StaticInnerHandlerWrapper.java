/*
 * A Handler bound to the main looper that lets static handler subclasses reach their owner through
 * a weak reference.
 */
package com.privolor.keyboard.inputmethod.latin.utils;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its outer instance weakly, so a pending message does not keep
 * a view alive.
 */
public class StaticInnerHandlerWrapper<T> extends Handler {
    private final WeakReference<T> mOuterInstanceRef;

    public StaticInnerHandlerWrapper(final T outerInstance) {
        // The main looper is used whatever thread creates the handler, so messages are always
        // handled on the UI thread.
        super(Looper.getMainLooper());
        mOuterInstanceRef = new WeakReference<>(outerInstance);
    }

    /**
     * Returns null once the owner has been collected, so handlers must check before using it.
     */
    public T getOuterInstance() {
        return mOuterInstanceRef.get();
    }
}
