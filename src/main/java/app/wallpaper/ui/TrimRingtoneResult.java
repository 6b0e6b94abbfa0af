/*
 * Toast for the local trimmed-ringtone task. A true result reports success, false reports failure.
 */
package app.wallpaper.ui;

import com.prisanex.application.Main6Activity;

public class TrimRingtoneResult extends UiMessage {

    public TrimRingtoneResult(Main6Activity.TrimLocalRingtoneTask task, boolean result) {
        super(task.activity, result ? "Ringtone set" : "Could not set the ringtone");
    }
}
