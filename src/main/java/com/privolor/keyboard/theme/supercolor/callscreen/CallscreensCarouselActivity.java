/*
 * Shows a two-column grid of call-screen themes fetched page by page from the content API,
 * starting at page 0. Each request runs on the IO scheduler and its result is appended on the main
 * thread before the next page is requested, so pages arrive strictly in order and the chain stops
 * at the first empty page or on an error. All subscriptions live in one CompositeDisposable
 * cleared in onDestroy, which drops any request still in flight.
 */
package com.privolor.keyboard.theme.supercolor.callscreen;

import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privolor.keyboard.data.CallScreen;
import com.privolor.keyboard.http.WThemeApi;
import com.privolor.keyboard.theme.supercolor.R;
import com.privolor.keyboard.theme.supercolor.wallpaper.WallpaperGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The drawer's Callscreens screen: the call-screen themes of the content API (api/callscreens,
 * page after page until an empty one), each with its preview; a tap opens the theme's unlock and
 * apply sheet.
 */
public class CallscreensCarouselActivity extends AppCompatActivity {
    private final List<CallScreen> callScreens = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private WallpaperGalleryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callscreens_carousel);

        // The adapter wraps the same list the pages are appended to, so it must be told about each
        // insertion rather than given a new list.
        adapter = new WallpaperGalleryAdapter(callScreens);
        adapter.setOnItemClickListener((view, position) -> onCallScreenClicked(position));
        RecyclerView list = findViewById(R.id.callscreens_list);
        list.setLayoutManager(new GridLayoutManager(this, 2));
        list.setAdapter(adapter);
        loadPage(0);
    }

    private void loadPage(int page) {
        disposables.add(WThemeApi.getApi().getCallScreens(null, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loaded -> {
                    if (loaded.isEmpty()) {
                        return;
                    }
                    // Example: with 20 themes shown and 10 loaded, start is 20 and rows 20 to 29
                    // are announced as inserted.
                    int start = callScreens.size();
                    callScreens.addAll(loaded);
                    adapter.notifyItemRangeInserted(start, loaded.size());
                    // Requesting the next page only here, after the append, keeps requests
                    // sequential; an error stops paging without a retry.
                    loadPage(page + 1);
                }, e -> Log.e("CallscreensCarousel", "getCallScreens", e)));
    }

    private void onCallScreenClicked(int position) {
        // Ignores a click for a position that is no longer in the list.
        if (position < 0 || position >= callScreens.size()) {
            return;
        }
        CallScreen callScreen = callScreens.get(position);
        UnlockApplyCallscreenBSD.newInstance(callScreen.shortname, callScreen.resource)
                .show(getSupportFragmentManager(), "UnlockApplyCallscreenBSD");
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }
}
