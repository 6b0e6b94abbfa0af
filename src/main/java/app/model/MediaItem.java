/*
 * Plain mutable holder for one wallpaper entry: its cover and thumbnail strings, layout and badge
 * flags, and a number the adapters use to pick a background shape.
 */
package app.model;

public class MediaItem {

    public String cover;
    public String thumbnail;
    public boolean portrait;
    public boolean fullSpan;
    public boolean isLive;
    public boolean isNew;
    public int number;

    public void setCover(String cover) {
        this.cover = cover;
    }
    public void setLive(boolean isLive) {
        this.isLive = isLive;
    }
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
    public void setNumber(int number) {
        this.number = number;
    }
}
