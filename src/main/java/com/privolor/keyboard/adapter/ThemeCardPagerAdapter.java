/*
 * Pages through theme cards and recycles their views through a cache that each adapter builds
 * lazily on its first instantiateItem call. instantiateItem takes a view from the cache, binds the
 * card data to it, tags it with cardPageId and adds it to the container. destroyItem returns
 * tagged views to the cache and removes them from the container, so a view moves between the pager
 * and the cache as pages scroll.
 */
package com.privolor.keyboard.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.privolor.keyboard.data.ThemeCardData;

import java.util.List;

import live.wallpaper.widgets3d.R;

/**
 * Pager of theme cards that recycles card views through a ViewCache owned by each adapter
 * instance.
 */
public class ThemeCardPagerAdapter extends PagerAdapter {


    List items;
    ViewCache viewCache;


    public ThemeCardPagerAdapter(List items) {
        this.items = items;

    }

    public ThemeCardData getItem(int pos) {
        return (ThemeCardData) items.get(pos);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes this fraction of the pager width, so part of the next card shows beside
        // the current one.
        return 0.833333333f;
    }


    /**
     * Builds the cache on the first call, using the first call's data and helper to create views,
     * and pre-fills it from the given container.
     */
    public void initViewCache(ThemeCardData data, ViewGroup container) {


        long ts = System.currentTimeMillis();
        ThemeCardData.ViewHelper viewHelper = data.getViewHelper();
        // The cache is built once per adapter; later calls reuse it and the helper and data
        // captured by the first call.
        if (viewCache == null) {
            viewCache = new ViewCache(View.class) {
                @Override
                public View runWhenCacheEmpty(ViewGroup parent) {

                    Log.d("ThemeCardPagerAdapter", "runWhenCacheEmpty()  count " + count());
                    return viewHelper.initView(parent, data);
                }

                @Override
                public void put(View o) {
                    super.put(o);
                    Log.d("ThemeCardPagerAdapter", "put view " + o + " count " + count());
                }
            };

            // pre-fill the cache with card views
            for (int i = 0; i < 10; i++) {
                // Creates ten card views against the container up front and puts each one into the
                // cache.
                viewCache.put(viewCache.runWhenCacheEmpty(container));
            }


        }


        Log.d("ThemeCardPagerAdapter", "initViewCache took " + (System.currentTimeMillis() - ts));


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ThemeCardData data = this.getItem(position);

        View view = null;

        Log.d("ThemeCardPagerAdapter", "instantiateItem " + data.getThemeName() + " " + position + " ");


        ThemeCardData.ViewHelper viewHelper = data.getViewHelper();

        initViewCache(data, container);
        // get is given the container, which runWhenCacheEmpty uses as the parent when a new view
        // must be built.
        view = viewCache.get(container);


        viewHelper.mapView(view, data);

        // The id marks the view as a card page; destroyItem returns only views with this id to the
        // cache.
        view.setId(R.id.cardPageId);
        container.addView(view, 0);
        return view;
    }


    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {

        // Views without the card id are removed from the container but not returned to the cache.
        if (((View) view).getId() == R.id.cardPageId) {
            viewCache.put((View) view);
        }
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View itself as the page key, so a plain identity check is
        // enough.
        return view == ((View) object);
    }

}
