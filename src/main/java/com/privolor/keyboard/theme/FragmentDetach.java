/*
 * Wraps a single Fragment reference in a small holder object.
 */
package com.privolor.keyboard.theme;

import androidx.fragment.app.Fragment;

public class FragmentDetach {

    Fragment fragment;

    public FragmentDetach(Fragment fragment) {
        this.fragment = fragment;
    }
}
