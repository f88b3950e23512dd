/*
 * Keeps the effects list for as long as the activity does. The first getVfxConfig call starts one
 * request, and its answer is wrapped in a VfxServerConfig and posted on the main thread. Later
 * calls, and calls after a configuration change, get the same LiveData.
 */
package com.privolor.livewallpaper.wallpaperpreview;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.privolor.keyboard.http.WThemeApi;
import com.privolor.livewallpaper.data.VfxServerConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * The effects the content API offers (api/vfx), loaded once for the activity. A failed request
 * gives null, which the preview shows as no effects.
 */
public class VfxViewModel extends ViewModel {
    private final MutableLiveData<VfxServerConfig> vfxConfig = new MutableLiveData<>();
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set on the first call, so further observers never start a second request, even while the
     * first one is still running.
     */
    private boolean requested;

    public LiveData<VfxServerConfig> getVfxConfig() {
        if (!requested) {
            requested = true;
            disposables.add(WThemeApi.getApi().getVfxEffects()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(effects -> vfxConfig.setValue(new VfxServerConfig(effects)),
                            error -> {
                                Log.e("VfxViewModel", "getVfxEffects", error);
                                vfxConfig.setValue(null);
                            }));
        }
        return vfxConfig;
    }

    @Override
    protected void onCleared() {
        // Disposes the pending request, so a late answer is not posted after the ViewModel is
        // gone.
        disposables.clear();
    }
}
