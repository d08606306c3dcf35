package android.app.wallpaper;

/**
 * Test helper: Robolectric 4.18.1's wallpaper shadow names this Android 16 type, which the
 * Android 15 framework the tests run on lacks; without it no wallpaper can be set in a test.
 */
public final class WallpaperDescription {
}
