/*
 * Builds the small keyboard that opens from a key's long press. The Builder lays the parent key's
 * more keys side by side at that key's size, and borrows id, gap, visual attributes and icons from
 * the keyboard shown in the parent view when there is one. The result is a plain Keyboard with one
 * row, whose height is also its most common key height.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.view.View;

import com.privolor.keyboard.inputmethod.keyboard.internal.KeyPreviewDrawParams;
import com.privolor.keyboard.inputmethod.keyboard.internal.KeyboardParams;

import java.util.ArrayList;
import java.util.List;

/**
 * The keyboard of a more-keys panel: the parent key's more keys in one row, each as large as
 * the parent key.
 */
public class MoreKeysKeyboard extends Keyboard {
    MoreKeysKeyboard(final KeyboardId id, final List<Key> keys, final int width, final int height,
            final int verticalGap, final Keyboard parent) {
        // Without a parent keyboard, the visual attributes and icons stay null.
        super(id, keys, width, height, 0, verticalGap, height, parent == null ? null : parent.mKeyVisualAttributes,
                parent == null ? null : parent.mIconsSet);
    }

    public static class Builder {
        private final Key mParentKey;
        private final View mParentView;

        public Builder(final Context context, final Key parentKey, final View parentKeyboardView,
                final KeyPreviewDrawParams keyPreviewDrawParams) {
            mParentKey = parentKey;
            mParentView = parentKeyboardView;
        }

        public MoreKeysKeyboard build() {
            // Null when the parent view is not a KeyboardContract or has no keyboard yet.
            final Keyboard parent = mParentView instanceof KeyboardContract
                    ? ((KeyboardContract) mParentView).getKeyboard() : null;
            final Key.MoreKeySpec[] specs = mParentKey.getMoreKeys();
            final KeyboardParams params = new KeyboardParams();
            params.mKeyVisualAttributes = mParentKey.getVisualAttributes();
            final int keyWidth = mParentKey.getWidth();
            final int keyHeight = mParentKey.getHeight();
            final List<Key> keys = new ArrayList<>();
            for (int i = 0; i < specs.length; i++) {
                // Keys are placed left to right with no gap: three more keys under a 100 by 150
                // parent key sit at x 0, 100 and 200, making a 300 by 150 keyboard.
                keys.add(new Key(params, specs[i].mLabel, null, 0, specs[i].mCode, null,
                        i * keyWidth, 0, keyWidth, keyHeight, 0, 0));
            }
            // The parent's id is reused as it is, keeping its element, subtype and the parent's
            // size, not this panel's.
            final KeyboardId id = parent != null ? parent.mId : new KeyboardId(KeyboardId.ELEMENT_ALPHABET,
                    null, null, keyWidth * specs.length, keyHeight);
            return new MoreKeysKeyboard(id, keys, keyWidth * specs.length, keyHeight,
                    parent != null ? parent.mVerticalGap : 0, parent);
        }
    }
}
