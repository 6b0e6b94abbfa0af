/*
 * Toast shown on the ringtone download task's activity once the download has finished.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main6Activity;

public class DownloadRingtoneDone extends UiMessage {

    public DownloadRingtoneDone(Main6Activity.DownloadRingtoneTask task) {
        super(task.activity, "Ringtone downloaded");
    }
}
