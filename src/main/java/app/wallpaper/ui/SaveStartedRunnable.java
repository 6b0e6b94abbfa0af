/*
 * Toast on the save task's activity announcing that the wallpaper download has begun.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main4Activity;

public class SaveStartedRunnable extends UiMessage {

    public SaveStartedRunnable(Main4Activity.SaveWallpaperTask task) {
        super(task.activity, "Downloading wallpaper...");
    }
}
