/*
 * Click handler for a ringtone row's delete control. It keeps the adapter and item given at bind,
 * and passes the item's url with the item to deleteItem.
 */
package app.ui;

import android.view.View;

import wallpaper.ui.ringtone.RingtoneItem;

/**
 * Deletes the bound ringtone and its file.
 */
public class RingtoneDeleteClickListener implements View.OnClickListener {

    public final LocalRingtoneAdapter adapter;
    public final RingtoneItem item;

    public RingtoneDeleteClickListener(LocalRingtoneAdapter adapter, RingtoneItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        adapter.deleteItem(item.url, item);
    }
}
