/*
 * Toast for setting a stored file as the wallpaper. The success flag picks which message.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main4Activity;

public class WallpaperLocalResult extends UiMessage {

    public WallpaperLocalResult(Main4Activity.SetWallpaperLocalTask task, boolean success) {
        super(task.activity, success ? "Wallpaper set" : "Could not set the wallpaper");
    }
}
