package app.ui;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

import wallpaper.ui.ringtone.RingtoneItem;

/**
 * Plays the row's sound with the adapter's shared player, or stops it when this row is the one
 * playing. Whatever played before is released first, so one sound plays at a time.
 */
public class RingtonePlayClickListener implements View.OnClickListener {

    public final LocalRingtoneAdapter adapter;
    public final int position;
    public final RingtoneItem item;

    public RingtonePlayClickListener(LocalRingtoneAdapter adapter, int position, RingtoneItem item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Decided before the reset below clears isPlaying and playingId. A tap on the row that is
        // playing only stops it.
        boolean stopOnly = adapter.isPlaying && adapter.playingId == item.number;
        // The player is static and shared by every adapter, so a sound started from the other list
        // is released here too.
        if (LocalRingtoneAdapter.mediaPlayer != null) {
            LocalRingtoneAdapter.mediaPlayer.release();
            LocalRingtoneAdapter.mediaPlayer = null;
        }
        adapter.isPlaying = false;
        adapter.playingId = 0;
        if (!stopOnly) {
            try {
                MediaPlayer player = new MediaPlayer();
                player.setDataSource(item.url);
                player.setOnPreparedListener(MediaPlayer::start);
                player.prepareAsync();
                // Stored before preparation ends. Playback starts later, from the prepared
                // callback.
                LocalRingtoneAdapter.mediaPlayer = player;
                adapter.isPlaying = true;
                adapter.playingId = item.number;
                adapter.selectedIndex = position;
            } catch (IOException e) {
            }
        }
        // Rebinds every row, so the row that was playing turns back to its play icon.
        adapter.notifyDataSetChanged();
    }
}
