/*
 * Toast for the downloaded-alarm task. Its boolean result picks the success or failure text.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main6Activity;

public class DownloadAlarmResult extends UiMessage {

    public DownloadAlarmResult(Main6Activity.DownloadTrimmedAlarmTask task, boolean result) {
        super(task.activity, result ? "Alarm set" : "Could not set the alarm");
    }
}
