/*
 * Shows a list whose items each carry a helper that builds and fills their own row view.
 * getViewTypeCount scans the current items and gives each distinct ViewType a dense index, in the
 * order it first appears, storing the result in viewTypeOrdinals. getItemViewType reads that
 * table, so getViewTypeCount must run over the current items before any getItemViewType call.
 * getView asks the helper for a new view only when no recycled view is passed in, and it binds
 * data on every call.
 */
package com.privolor.keyboard.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privolor.keyboard.AdapterInterface;

import java.lang.ref.WeakReference;
import java.util.List;

public class GenericAdapter extends BaseAdapter implements AdapterInterface {


    /**
     * Number of distinct ViewType values found by the last getViewTypeCount scan.
     */
    private int uniqueViewTypeCount;
    /**
     * Indexed by ViewType ordinal; each slot holds the dense view-type index given to that type,
     * or -1 when no item has it.
     */
    private int[] viewTypeOrdinals;


    public interface GenericData {

        GenericViewHelper getViewHelper();

    }


    public interface GenericViewHelper {


        enum ViewType {
            ThemeCard,
            ThemeCardRow,
            ThemeCardCarousel,
            BannerAd
        }

        GenericAdapter.GenericViewHelper.ViewType getViewHolderType();

        View initView(ViewGroup parent, GenericAdapter.GenericData data);

        void mapView(View convertView, GenericAdapter.GenericData data);

    }


    List items;
    WeakReference contextRef;


    public GenericAdapter(Context context, List items) {
        contextRef = new WeakReference<>(context);
        this.items = items;

        Log.d("GenericAdapter", "data count " + this.getCount());
    }


    @Override
    public GenericData getItem(int i) {
        return items == null ? null : (GenericData) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null)
            return 0;

        // For example, items [BannerAd, ThemeCard, BannerAd] give BannerAd index 0 and ThemeCard
        // index 1, so position 2 returns 0.
        return this.viewTypeOrdinals[((GenericAdapter.GenericData) items.get(position)).getViewHelper().getViewHolderType().ordinal()];
    }


    @Override
    public int getViewTypeCount() {

        if (items == null)
            return 1;

        this.uniqueViewTypeCount = 0;
        this.viewTypeOrdinals = new int[GenericViewHelper.ViewType.values().length];


        for (int i = 0; i < viewTypeOrdinals.length; i++) {
            this.viewTypeOrdinals[i] = -1;
        }

        // This early return happens only when the enum has at most one constant; with the four
        // declared constants the scan below always runs.
        if (this.viewTypeOrdinals.length <= 1)
            return 1;

        int type = 0;
        for (GenericData data : (List<GenericData>) items) {
            if (this.viewTypeOrdinals[data.getViewHelper().getViewHolderType().ordinal()] < 0) {
                this.viewTypeOrdinals[data.getViewHelper().getViewHolderType().ordinal()] = type;
                this.uniqueViewTypeCount++;
                type++;
            }

        }

        Log.d("GenericAdapter", "getViewTypeCount found unique " + this.uniqueViewTypeCount);


        // Math.max keeps the count at least 1, so an empty list still reports one view type.
        return Math.max(1, this.uniqueViewTypeCount);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GenericData data = this.getItem(position);
        GenericViewHelper viewHelper = data.getViewHelper();

        if (convertView == null) {
            // A recycled convertView is reused without being rebuilt, which relies on the
            // view-type mapping handing back only views of the same ViewType.
            convertView = viewHelper.initView(parent, data);
        }


        // bind the data to views
        viewHelper.mapView(convertView, data);


        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Log.d("GenericAdapter", "notifyDataSetChanged ");
    }


    /**
     * Adds no members to GenericData, so any RowInit item goes through the same helper path as
     * other items.
     */
    public interface RowInit extends GenericData {

    }

}
