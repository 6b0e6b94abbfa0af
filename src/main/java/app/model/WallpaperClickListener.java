/*
 * Opens a screen for a tapped remote wallpaper. Live items start LiveWallpaper with the thumbnail.
 * Others start Main4Activity with the thumbnail, orientation, cover and a local flag of false.
 */
package app.model;

import android.content.Intent;
import android.view.View;

import com.prisanex.application.LiveWallpaper;
import com.prisanex.application.Main4Activity;

public class WallpaperClickListener implements View.OnClickListener {

    public final WallpaperAdapter adapter;
    public final MediaItem item;
    public final int position;

    public WallpaperClickListener(WallpaperAdapter adapter, MediaItem item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent in1;
        // The branch follows the captured item, but the extras are read from the adapter's list at
        // the captured position, so the two agree only while the list is unchanged since the bind.
        // The extra keys are plain strings and must match wherever they are read.
        if (item.isLive) {
            in1 = new Intent(adapter.context, LiveWallpaper.class);
            in1.putExtra("Thumbnail", adapter.items.get(position).thumbnail);
            adapter.context.startActivity(in1);
        } else {
            in1 = new Intent(adapter.context, Main4Activity.class);
            in1.putExtra("Thumbnail", adapter.items.get(position).thumbnail);
            in1.putExtra("isportraite", adapter.items.get(position).portrait);
            in1.putExtra("Cover", adapter.items.get(position).cover);
            in1.putExtra("local", false);
            adapter.context.startActivity(in1);
        }
    }
}
