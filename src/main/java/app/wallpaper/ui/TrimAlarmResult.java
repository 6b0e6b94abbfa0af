/*
 * Toast for the local trimmed-alarm task. Its result chooses between the set and the failed
 * messages.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main6Activity;

public class TrimAlarmResult extends UiMessage {

    public TrimAlarmResult(Main6Activity.TrimLocalAlarmTask task, boolean result) {
        super(task.activity, result ? "Alarm set" : "Could not set the alarm");
    }
}
