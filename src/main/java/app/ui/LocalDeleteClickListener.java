/*
 * Forwards a delete tap to LocalWallpaperDeleteAdapter.deleteItem, passing the item's thumbnail as
 * the file path to remove along with the item itself.
 */
package app.ui;

import android.view.View;

import app.model.MediaItem;

public class LocalDeleteClickListener implements View.OnClickListener {

    public final LocalWallpaperDeleteAdapter adapter;
    public final int position;
    public final MediaItem item;

    public LocalDeleteClickListener(LocalWallpaperDeleteAdapter adapter, int position, MediaItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.deleteItem(position, item.thumbnail, item);
    }
}
