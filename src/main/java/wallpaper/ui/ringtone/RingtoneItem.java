package wallpaper.ui.ringtone;

/**
 * One ringtone: its title, the URL or file path of the sound, whether it is new, and its number,
 * which picks the row's shape and marks the playing row.
 */
public class RingtoneItem {

    public String title;
    public String url;
    public boolean isNew;
    /**
     * Stored ringtones are numbered from 1, because playingId 0 means that nothing is playing.
     */
    public int number;
}
