/*
 * Toast that ends a wallpaper save. Success reports it saved; anything else reports that the
 * download failed.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main4Activity;

public class SaveFinishedRunnable extends UiMessage {

    public SaveFinishedRunnable(Main4Activity.SaveWallpaperTask task, boolean success) {
        super(task.activity, success ? "Wallpaper saved" : "Download failed");
    }
}
