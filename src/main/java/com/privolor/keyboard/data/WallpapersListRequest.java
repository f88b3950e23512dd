/*
 * Request body holding the installed package names; the given list is stored as it is, not copied.
 */
package com.privolor.keyboard.data;

import java.util.List;

/**
 * The body of the top recommended wallpapers request: the wallpapers already on the device
 * (package names), which the answer leaves out.
 */
public class WallpapersListRequest {
    public final List<String> installed;

    public WallpapersListRequest(List<String> installed) {
        this.installed = installed;
    }
}
