package androidx.recyclerview.widget

import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

/**
 * Looks up the RecyclerView layout params and view holder that belong to an arbitrary view nested
 * inside an item.
 */
object RecyclerViewUtils {

    /**
     * Check if the [RecyclerView.LayoutParams] is available for the RecyclerView, it means
     * the params are not null and the view's holder[androidx.recyclerview.widget.RecyclerView.ViewHolder]
     * is either not set or is owned by the RecyclerView.
     */
    fun isAvailableFor(recyclerView: RecyclerView, params: RecyclerView.LayoutParams?): Boolean {
        if (params == null) return false
        val holder = params.mViewHolder
        // A holder without an owner still counts as available; only a holder owned by a different
        // RecyclerView is rejected.
        return holder == null || holder.mOwnerRecyclerView === recyclerView
    }

    fun findRecyclerLayoutParams(target: View): RecyclerView.LayoutParams? {
        var params: ViewGroup.LayoutParams? = target.layoutParams
        var parent: ViewParent? = target.parent
        // Walks up the parent chain until it reaches params of RecyclerView type. It stops with
        // null when a view has no params or the chain ends at a parent that is not a View.
        while (params != null && params !is RecyclerView.LayoutParams) {
            params = (parent as? View)?.layoutParams
            parent = parent?.parent
        }
        return params as? RecyclerView.LayoutParams
    }

    /**
     * Get [androidx.recyclerview.widget.RecyclerView.ViewHolder] with the current view.
     */
    fun findViewHolder(target: View): RecyclerView.ViewHolder? {
        val params = findRecyclerLayoutParams(target)
        // Returns null when no ancestor has RecyclerView params or when those params carry no
        // holder.
        return params?.mViewHolder
    }
}
