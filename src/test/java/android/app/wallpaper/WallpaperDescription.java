package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in its method signatures; android-all 15
 * lacks it, so WallpaperManager could not load at all under SDK 35. This empty class on the test classpath lets the
 * shadow load; nothing uses it.
 */
public final class WallpaperDescription {
}
