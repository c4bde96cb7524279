package android.app.wallpaper;

/**
 * Stands in for Android 16's WallpaperDescription, which Robolectric's wallpaper shadow names in
 * its method signatures while the Android 15 jar that the tests run on lacks it: without it
 * WallpaperManager cannot be loaded in a test. Nothing here makes or reads one.
 */
public final class WallpaperDescription {
}
