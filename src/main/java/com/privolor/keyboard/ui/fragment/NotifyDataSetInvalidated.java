/*
 * A single callback; the implementer receives the item that changed, not just a signal.
 */
package com.privolor.keyboard.ui.fragment;

import com.privolor.keyboard.adapter.GenericAdapter;

/**
 * Told when a list item's data changed so that the list must be redrawn.
 */
public interface NotifyDataSetInvalidated {
    void notifyDataSetInvalidated(GenericAdapter.GenericData data);
}
