/*
 * Runs a horizontal, drag-to-reorder strip of the saved quick options, inflated from a layout with
 * a container and a recycler. onFinishInflate finds both views and passes setup to
 * LayoutUtil.runAfterLayout, because initRecycler reads the recycler's measured width, which is
 * zero before measuring. initRecycler loads the order through QuickOption, pads the container to
 * center icons that fit and starts CopyService. It then wires QuickOptionsRecyclerAdapter, an
 * ItemTouchHelper driven by SimpleItemTouchHelperCallback, and a LinearSnapHelper. The adapter
 * starts drags through onStartDrag, and the bar is registered on the global bus while attached.
 */
package com.privolor.keyboard.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.favoritesbar.OnStartDragListener;
import com.privolor.keyboard.favoritesbar.QuickOptionsRecyclerAdapter;
import com.privolor.keyboard.favoritesbar.SimpleItemTouchHelperCallback;
import com.privolor.keyboard.favoritesbar.SpacesItemDecorationFavs;
import com.privolor.keyboard.theme.GlobalEventBus;
import com.privolor.keyboard.utils.LayoutUtil;
import com.privolor.keyboard.theme.utils.FirebaseHelper;

import java.util.List;

import live.wallpaper.widgets3d.R;

public class QuickOptionsScrollableBar extends RelativeLayout implements OnStartDragListener {
    private RecyclerView recycler;
    private QuickOptionsRecyclerAdapter adapter;
    private ItemTouchHelper touchHelper;
    private String tag;
    private RelativeLayout container;

    protected QuickOptionsScrollableBar() {
        super( null );
    }

    /** Inflated from a layout that holds its container and recycler (the input view). */
    public QuickOptionsScrollableBar( Context context, AttributeSet attrs ) {
        super( context, attrs );
        tag = "QuickOptionsScrollableBar";
    }

    static void runInit( QuickOptionsScrollableBar qbar ) {
        qbar.initRecycler();
    }

    public static class OptionsOrderChanged {
        public List options;

        public OptionsOrderChanged( List options ) {
            this.options = options;
        }
    }

    private void initRecycler() {
        Context context = getContext();

        int width = recycler.getMeasuredWidth();
        int startMargin = getResources().getDimensionPixelSize( R.dimen.margin_between_icons );
        SpacesItemDecorationFavs decoration = new SpacesItemDecorationFavs( startMargin, 0 );

        List options = QuickOption.loadOptions( context );

        // Each icon takes its height plus a margin on both sides: 8 options with 48 px icons and 8
        // px margins give 8*48 + 2*8*8 = 512 px.
        int calculatedWidth = options.size() * getResources().getDimensionPixelSize( R.dimen.quickapps_icon_height ) + 2 * options.size() * startMargin;
        Log.d( tag, "doInitRecycler " + calculatedWidth + " width " + width);

        // Center the icons when they need less than the available width
        int diff = width - calculatedWidth;
        // With a 720 px recycler and 512 px of icons, diff is 208 and each side gets 104 px; when
        // the icons need the full width or more, no padding is set and the list scrolls.
        if ( diff > 0 ) {
            container.setPadding( diff / 2, 0, diff / 2, 0 );
        }

        Intent intentCopyService = new Intent( context, CopyService.class );
        // Compatibility for < Android 8.0
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            FirebaseHelper.log( tag, "doInitRecycler - startForegroundService" );
            context.startForegroundService( intentCopyService );
        } else {
            context.startService( intentCopyService );
        }

        // The adapter receives the recycler, the loaded list and this bar as its drag-start
        // listener.
        adapter = new QuickOptionsRecyclerAdapter( recycler, options, this );
        LinearLayoutManager llm = new LinearLayoutManager( context );
        llm.setOrientation( LinearLayoutManager.HORIZONTAL );
        recycler.addItemDecoration( decoration );
        recycler.setAdapter( adapter );
        recycler.setLayoutManager( llm );

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback( adapter );
        touchHelper = new ItemTouchHelper( callback );
        touchHelper.attachToRecyclerView( recycler );
        adapter.setLoading( true );
        adapter.refreshCleanerState();

        // LinearSnapHelper settles the item nearest the center into the center after a fling.
        LinearSnapHelper helper = new LinearSnapHelper();
        helper.attachToRecyclerView( recycler );

    }

    /**
     * touchHelper is null until initRecycler has run, so a drag requested earlier throws.
     */
    @Override
    public void onStartDrag( RecyclerView.ViewHolder viewHolder ) {
        touchHelper.startDrag( viewHolder );
    }

    @Override
    protected void onAttachedToWindow() {
        Log.d( "FavoritesView", "onAttachedToWindow " );
        super.onAttachedToWindow();
        GlobalEventBus.register( this );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        GlobalEventBus.unregister( this );
        Log.d( "FavoritesView", "onDetachedFromWindow " );
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both ids must exist in the inflated layout, or these are null and initRecycler fails.
        container = findViewById( R.id.quickOptionsContainer );
        recycler = findViewById( R.id.quickOptionsRecycler );

        LayoutUtil.runAfterLayout( this, new Runnable() {
            @Override
            public void run() {
                QuickOptionsScrollableBar.runInit( QuickOptionsScrollableBar.this );
            }
        } );
    }
}
