/*
 * Toast for setting a wallpaper fetched by URL. The success flag picks which message.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main4Activity;

public class WallpaperUrlResult extends UiMessage {

    public WallpaperUrlResult(Main4Activity.SetWallpaperUrlTask task, boolean success) {
        super(task.activity, success ? "Wallpaper set" : "Could not set the wallpaper");
    }
}
