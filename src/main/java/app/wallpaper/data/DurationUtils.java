/*
 * Converts between media positions in milliseconds, a 0..10000 progress scale and [h:]m:ss text.
 */
package app.wallpaper.data;

public class DurationUtils {

    // Position as progress on a 0..10000 scale
    public int computePercent(long currentDuration, long totalDuration) {
        Double percentage = 0.0d;
        double current = currentDuration;
        double total = totalDuration;
        // E.g. 30000 of 120000 ms gives 2500; a total of 0 yields NaN or Infinity, which intValue
        // turns into 0 or Integer.MAX_VALUE.
        percentage = current / total * 10000.0d;
        return percentage.intValue();
    }

    // Formats milliseconds as [h:]m:ss
    public String formatDuration(long millis) {
        String hoursPart;
        // E.g. 3725000 ms: 1 hour, remainder 125000, 2 minutes, 5 seconds, giving "1:2:05";
        // minutes are never zero-padded.
        int hours = (int) (millis / 3600000L);
        long remainder = millis % 3600000L;
        int minutes = (int) remainder / 60000;
        int seconds = (int) (remainder % 60000L / 1000L);
        StringBuilder sb = new StringBuilder();
        String padding = "";
        if (hours > 0) {
            hoursPart = hours + ":";
        } else {
            hoursPart = padding;
        }
        sb.append(hoursPart);
        sb.append(minutes);
        sb.append(":");
        if (seconds < 10) {
            padding = "0";
        }
        sb.append(padding + seconds);
        return sb.toString();
    }

    // Converts a 0..10000 progress value into milliseconds, in whole seconds
    public int scaleByRatio(int progress, int totalDuration) {
        double progressValue = progress;
        // Integer division drops the sub-second part first: progress 2500 of 125500 ms gives 125
        // s, then 31.25, then 31000.
        double totalSeconds = totalDuration / 1000;
        return ((int) (progressValue / 10000.0d * totalSeconds)) * 1000;
    }
}
