// Test host stand-in: Robolectric 4.18.1's wallpaper shadow names this class, which only SDK 36
// has, so at SDK 35 WallpaperManager fails with NoClassDefFoundError without it. Nothing uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
