package android.app.wallpaper;

/**
 * Empty placeholder, on the test class path only: Robolectric 4.18.1's wallpaper shadow names this
 * Android 16 class, which android-all 15 lacks, so WallpaperManager could not load without it.
 */
public final class WallpaperDescription {
}
