package app.ui;

import android.content.Intent;
import android.view.View;

import com.prisanex.application.Main6Activity;

/**
 * Opens the player for a stored ringtone. The extras are read from the list at click time, using
 * the position captured at bind.
 */
public class RingtoneItemClickListener implements View.OnClickListener {

    public final LocalRingtoneAdapter adapter;
    /**
     * Read only at click time, so it must still index this row then. Rows have to be bound again
     * after an item is removed or moved.
     */
    public final int position;

    public RingtoneItemClickListener(LocalRingtoneAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        Intent in1 = new Intent(adapter.context, Main6Activity.class);
        // The player reads the sound's path from the "Thumbnail" extra, the same key the online
        // list uses for its URL.
        in1.putExtra("Thumbnail", adapter.items.get(position).url);
        in1.putExtra("name", adapter.items.get(position).title);
        // Marks the sound as local so the player treats it as a stored file.
        in1.putExtra("local", true);
        adapter.context.startActivity(in1);
    }
}
