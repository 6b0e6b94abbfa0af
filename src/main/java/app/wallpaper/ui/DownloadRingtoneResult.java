/*
 * Toast for the trimmed-ringtone download task. True reports the ringtone set, false reports that
 * setting it failed.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main6Activity;

public class DownloadRingtoneResult extends UiMessage {

    public DownloadRingtoneResult(Main6Activity.DownloadTrimmedRingtoneTask task, boolean result) {
        super(task.activity, result ? "Ringtone set" : "Could not set the ringtone");
    }
}
