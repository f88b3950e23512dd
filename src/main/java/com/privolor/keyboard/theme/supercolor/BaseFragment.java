/*
 * Inflates the layout resource id that a subclass returns from either getLayoutId or
 * getLayoutResId, without attaching it to the container.
 */
package com.privolor.keyboard.theme.supercolor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: inflates the layout that the subclass names, under either of its
 * two names (getLayoutId or getLayoutResId).
 */
public abstract class BaseFragment extends Fragment {

    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        // Returns 0 unless overridden, so a subclass must override one of the two getters, because
        // inflating resource 0 fails.
        return 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing the container gives the root its layout params, and false leaves adding the view
        // to the fragment manager.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
