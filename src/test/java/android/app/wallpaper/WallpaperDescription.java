/*
 * Empty class in the platform package that exists only so the name resolves on the test class
 * path.
 */
package android.app.wallpaper;

/**
 * Test class path only: Robolectric 4.18.1's ShadowWallpaperManager names this API 36 class in
 * its members, so on the SDK 35 that the tests run (android-all 35 lacks it) WallpaperManager
 * can't be initialised without it. Nothing calls it.
 */
public final class WallpaperDescription {
    /**
     * Never instantiated.
     */
    private WallpaperDescription() {}
}
