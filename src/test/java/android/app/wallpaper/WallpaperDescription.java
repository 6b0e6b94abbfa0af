package android.app.wallpaper;

/**
 * Stands in for the API 36 class of this name, absent from the SDK 35 android-all jar.
 * Robolectric 4.18.1's ShadowWallpaperManager names it in its fields and methods, so without it
 * WallpaperManager fails to initialise under SDK 35 (NoClassDefFoundError). On SDK 35 the shadow
 * never creates or uses one.
 */
public final class WallpaperDescription {
}
