package app.wallpaper.data;

/**
 * Values shared by the screens for the life of the process.
 */
public class WallpaperPrefs {

    // Display size in pixels, stored by the splash screen.
    public static int screenHeight;
    public static int screenWidth;

    // Ids last seen in an earlier session; items with a higher id are marked new.
    public static int seenWallpaperId;
    public static int seenMusicId;

    // Paging cursors: the last id received, sent as the next request's id (0 asks for the first
    // page).
    public static int wallpaperPage;
    /**
     * Set this back to 0 to start paging again from the first page.
     */
    public static int ringtonePage;

    /**
     * All fields are static, so they return to false or 0 each time the process starts.
     */
    public static boolean wallpaperHistorySaved;
    public static boolean musicHistorySaved;
    public static boolean introShown;
    public static boolean hasPermission;
    public static boolean syncEnabled;
    /**
     * Set once the rewarded ad has been shown.
     */
    public static boolean adShown;
    public static boolean downloadStarted;
}
