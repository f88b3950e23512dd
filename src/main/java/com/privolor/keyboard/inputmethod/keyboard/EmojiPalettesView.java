/*
 * Lists every emoji that has a drawable, once per view, in an eight-column grid. The adapter fills
 * two parallel lists in its constructor, so position i in both refers to the same emoji: first the
 * single code points in the map's index order, then the sequences sorted as strings. Each cell is
 * an ImageView, and a click sends a press, the text and a release of CODE_OUTPUT_TEXT to the
 * listener. The listener stays the empty one until setKeyboardActionListener replaces it.
 */
package com.privolor.keyboard.inputmethod.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * The emoji palette of the emoji and GIF panel: a grid of the emoji that {@link EmojiIconHandler}
 * maps, the single code points first and then the sequences (flags), each shown by its drawable.
 * A tap types that emoji through the keyboard action listener, as an emoji key does.
 */
public class EmojiPalettesView extends RecyclerView {
    private static final int COLUMNS = 8;

    /**
     * With the empty listener, a tap before setKeyboardActionListener does nothing instead of
     * failing.
     */
    private KeyboardActionListener mKeyboardActionListener = KeyboardActionListener.EMPTY_LISTENER;

    public EmojiPalettesView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new GridLayoutManager(context, COLUMNS));
        setAdapter(new EmojiAdapter());
    }

    public void setKeyboardActionListener(final KeyboardActionListener listener) {
        mKeyboardActionListener = listener;
    }

    /**
     * Fills the emoji texts and their drawables in step: each mapped code point, then each
     * comma-separated hex sequence.
     */
    private static void listEmoji(final List<String> emoji, final List<Integer> icons) {
        for (int i = 0; i < EmojiIconHandler.codePointIcons.size(); i++) {
            // toChars yields two chars, a surrogate pair, for code points above 0xFFFF, so the
            // String holds the full emoji.
            emoji.add(new String(Character.toChars(EmojiIconHandler.codePointIcons.keyAt(i))));
            icons.add(EmojiIconHandler.codePointIcons.valueAt(i));
        }
        // Sorting the sequences as strings makes their order independent of the map's iteration
        // order.
        final List<String> sequences = new ArrayList<>(EmojiIconHandler.sequenceIcons.keySet());
        Collections.sort(sequences);
        for (final String sequence : sequences) {
            final StringBuilder text = new StringBuilder();
            for (final String codePoint : sequence.split(",")) {
                // Each part is read as hex, so the sequence "41,42" gives the two-character text
                // "AB".
                text.appendCodePoint(Integer.parseInt(codePoint, 16));
            }
            emoji.add(text.toString());
            icons.add(EmojiIconHandler.sequenceIcons.get(sequence));
        }
    }

    private class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<String> mEmoji = new ArrayList<>();
        private final List<Integer> mIcons = new ArrayList<>();

        EmojiAdapter() {
            listEmoji(mEmoji, mIcons);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final ImageView cell = new ImageView(parent.getContext());
            // The cell fills its column's width and takes its height from a dimension resource.
            final int size = getResources().getDimensionPixelSize(R.dimen.emoji_palette_cell_size);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            // Padding is one eighth of the cell size on every side, for example 12 px for a 96 px
            // cell.
            final int padding = size / 8;
            cell.setPadding(padding, padding, padding, padding);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the cell.
            return new RecyclerView.ViewHolder(cell) {
            };
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final String emoji = mEmoji.get(position);
            final ImageView cell = (ImageView) holder.itemView;
            cell.setImageResource(mIcons.get(position));
            // The emoji text itself is the content description, so accessibility services read the
            // character.
            cell.setContentDescription(emoji);
            // The listener is set again on every bind because cells are reused across positions;
            // it captures the emoji of the current position.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // The text is wrapped in a press and a release of the output-text code, so the
                    // listener sees a whole key cycle around it.
                    mKeyboardActionListener.onPressKey(Key.CODE_OUTPUT_TEXT, 0, true);
                    mKeyboardActionListener.onTextInput(emoji);
                    mKeyboardActionListener.onReleaseKey(Key.CODE_OUTPUT_TEXT, false);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mEmoji.size();
        }
    }
}
