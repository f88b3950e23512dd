/*
 * Abstract store of installed items: the protected context field stays null until setContext is
 * called, and getAppsToRemove picks out of a content list the items already installed.
 */
package com.privolor.livewallpaper.data;

import android.content.Context;

import java.util.List;

/**
 * A repository of the items installed on the device: set its context, then fetch them; it also
 * tells which items of a content list are installed already.
 */
public abstract class BaseInstalledAppRepository {
    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public abstract void fetchInstalledApps(String caller);

    public abstract List<AppAttrib> getAppsToRemove(List<AppAttrib> appAtribs);
}
