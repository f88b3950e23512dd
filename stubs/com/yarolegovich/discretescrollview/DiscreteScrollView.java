package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DiscreteScrollView (com.yarolegovich:discrete-scrollview is not served): a
 * RecyclerView that shows one item at its centre, snapping to it, with the first and last items
 * able to reach the centre. When the centred item changes (after a scroll settles, a jump or a new
 * layout) the listeners are told its holder and adapter position; the transformer is applied to
 * every item by its distance from the centre. Offscreen items are laid out beyond each edge.
 */
public class DiscreteScrollView extends RecyclerView {

    public interface OnItemChangedListener<T extends ViewHolder> {
        void onCurrentItemChanged(T viewHolder, int adapterPosition);
    }

    private final List<OnItemChangedListener<ViewHolder>> listeners = new ArrayList<>();
    private DiscreteScrollItemTransformer transformer;
    private int offscreenItems;
    private int currentPosition = NO_POSITION;

    public DiscreteScrollView(Context context) {
        this(context, null);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This stub leaves setLayoutManager open, so another layout manager can replace this one,
        // unlike DiscreteScrollView, which throws on any call to setLayoutManager.
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false) {
            @Override
            protected void calculateExtraLayoutSpace(State state, int[] extraLayoutSpace) {
                int size = getOrientation() == HORIZONTAL ? getWidth() : getHeight();
                extraLayoutSpace[0] = size * offscreenItems / 2;
                extraLayoutSpace[1] = size * offscreenItems / 2;
            }
        });
        new PagerSnapHelper().attachToRecyclerView(this);
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                int position = parent.getChildAdapterPosition(view);
                int count = state.getItemCount();
                boolean horizontal = isHorizontal();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                int itemSize = horizontal ? lp.width : lp.height;
                int parentSize = horizontal ? parent.getWidth() : parent.getHeight();
                // An item whose width or height in its layout params is match_parent or
                // wrap_content gets no edge padding in this stub, so the first and last items
                // reach the centre only when their size is a fixed pixel value, unlike
                // DiscreteScrollView, whose own layout manager centres them at any size.
                int edge = itemSize > 0 ? Math.max(0, (parentSize - itemSize) / 2) : 0;
                int start = position == 0 ? edge : 0;
                int end = position == count - 1 ? edge : 0;
                if (horizontal) outRect.set(start, 0, end, 0);
                else outRect.set(0, start, 0, end);
            }
        });
    }

    private boolean isHorizontal() {
        return ((LinearLayoutManager) getLayoutManager()).getOrientation() == HORIZONTAL;
    }

    public void setOrientation(DSVOrientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(orientation.recyclerOrientation);
    }

    public void setOffscreenItems(int items) {
        offscreenItems = items;
        requestLayout();
    }

    public void setOverScrollEnabled(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    public void setItemTransformer(DiscreteScrollItemTransformer transformer) {
        this.transformer = transformer;
        applyTransformer();
    }

    @SuppressWarnings("unchecked")
    public void addOnItemChangedListener(OnItemChangedListener<?> listener) {
        listeners.add((OnItemChangedListener<ViewHolder>) listener);
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(position);
        post(this::onCentreMayHaveChanged);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyTransformer();
        if (getScrollState() == SCROLL_STATE_IDLE) {
            onCentreMayHaveChanged();
        }
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyTransformer();
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE) {
            onCentreMayHaveChanged();
        }
    }

    private void onCentreMayHaveChanged() {
        View centred = findCentredChild();
        if (centred == null) {
            return;
        }
        int position = getChildAdapterPosition(centred);
        if (position == NO_POSITION || position == currentPosition) {
            return;
        }
        currentPosition = position;
        ViewHolder holder = getChildViewHolder(centred);
        for (OnItemChangedListener<ViewHolder> listener : new ArrayList<>(listeners)) {
            listener.onCurrentItemChanged(holder, position);
        }
    }

    private float centreOf(View child) {
        return isHorizontal() ? (child.getLeft() + child.getRight()) / 2f : (child.getTop() + child.getBottom()) / 2f;
    }

    private View findCentredChild() {
        float centre = (isHorizontal() ? getWidth() : getHeight()) / 2f;
        View best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float distance = Math.abs(centreOf(child) - centre);
            if (distance < bestDistance) {
                best = child;
                bestDistance = distance;
            }
        }
        return best;
    }

    private void applyTransformer() {
        if (transformer == null) {
            return;
        }
        float centre = (isHorizontal() ? getWidth() : getHeight()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float size = isHorizontal() ? child.getWidth() : child.getHeight();
            transformer.transformItem(child, size > 0 ? (centreOf(child) - centre) / size : 0f);
        }
    }
}
