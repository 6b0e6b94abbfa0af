/*
 * Opens Main4Activity for a tapped local wallpaper. It sends the same extras as a non-live remote
 * tap, except that the local flag is true.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import com.prisanex.application.Main4Activity;

public class LocalItemClickListener implements View.OnClickListener {

    public final LocalWallpaperDeleteAdapter adapter;
    public final int position;

    public LocalItemClickListener(LocalWallpaperDeleteAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The item is looked up at the position captured at bind, in the adapter's list as it
        // stands at the moment of the tap.
        Intent in1 = new Intent(adapter.context, Main4Activity.class);
        in1.putExtra("Thumbnail", adapter.items.get(position).thumbnail);
        in1.putExtra("isportraite", adapter.items.get(position).portrait);
        in1.putExtra("Cover", adapter.items.get(position).cover);
        in1.putExtra("local", true);
        adapter.context.startActivity(in1);
    }
}
