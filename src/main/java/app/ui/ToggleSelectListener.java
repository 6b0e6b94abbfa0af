package app.ui;

import android.view.View;

import app.model.MediaItem;

import com.prisanex.application.AutoChangeWallpaper;

/**
 * Toggles one wallpaper in the shared auto-change selection. The visibility of the row's marker,
 * set from the selection at bind, tells whether that item is selected.
 */
public class ToggleSelectListener implements View.OnClickListener {

    public final MediaItem item;
    public final LocalWallpaperAdapter.LocalWallpaperViewHolder holder;

    /**
     * The adapter argument is accepted but not stored.
     */
    public ToggleSelectListener(LocalWallpaperAdapter adapter, LocalWallpaperAdapter.LocalWallpaperViewHolder holder, MediaItem item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (holder.selectedMarker.getVisibility() == View.VISIBLE) {
            holder.selectedMarker.setVisibility(View.GONE);
            // The thumbnail path is the key in the selection.
            AutoChangeWallpaper.selectedItems.remove(item.thumbnail);
        } else {
            AutoChangeWallpaper.selectedItems.add(item.thumbnail);
            holder.selectedMarker.setVisibility(View.VISIBLE);
        }
    }
}
