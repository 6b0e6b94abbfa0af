/*
 * Tests the Downloads screen against files written into the two storage folders. open(n) saves n
 * images, each 20*i pixels wide, and n ringtone files of 1000 zero bytes named Tone i.mp3,
 * registers each sound with the media player shadow, then builds the activity. The tests cover
 * listing and opening items as local files, the single shared player with its play/stop drawable,
 * and deleting files and rows, including the row that moves up.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.LocalRingtoneAdapter;
import app.ui.LocalWallpaperDeleteAdapter;

import com.pegasus.wallring.R;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppTest;

public class DownloadsTest extends AppTest {

    Downloads screen;
    RecyclerView walls, tones;

    /** Saves n wallpapers and n ringtones ("Tone 1.mp3"...) the way the app stores them, then opens Downloads. */
    void open(int n) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        new File(root, "Application/Wallpaper").mkdirs();
        new File(root, "Application/Ringtone").mkdirs();
        for (int i = 1; i <= n; i++) {
            File w = new File(root, "Application/Wallpaper/w" + i + ".jpg"), t = new File(root, "Application/Ringtone/Tone " + i + ".mp3");
            Launch.image(w, 20 * i, 30, Color.RED, "jpg");
            Files.write(t.toPath(), new byte[1000]);
            // Registers the file with the media player shadow as a 5000 ms sound prepared with no
            // delay, so a play tap can start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(t.getPath()), new MediaInfo(5000, 0));
        }
        screen = Robolectric.buildActivity(Downloads.class).setup().get();
        walls = screen.findViewById(R.id.recycler_view_wallpaper_page);
        tones = screen.findViewById(R.id.recycler_view_ringtone_page);
        // Lets both lists lay out their rows before the tests fetch view holders.
        ShadowLooper.idleMainLooper();
    }

    View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    LocalWallpaperDeleteAdapter wallAdapter() {
        return (LocalWallpaperDeleteAdapter) walls.getAdapter();
    }

    LocalRingtoneAdapter toneAdapter() {
        return (LocalRingtoneAdapter) tones.getAdapter();
    }

    int background(int position) {
        // The resource id the play/stop button's background was made from, R.drawable.play or
        // R.drawable.stop.
        return shadowOf(row(tones, position, R.id.play_stop_btn).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsSavedFilesAndOpensThemAsLocal() throws Exception {
        // Empty folders give empty lists.
        open(0);
        assertEquals(0, walls.getAdapter().getItemCount());
        assertEquals(0, tones.getAdapter().getItemCount());

        open(2);
        assertEquals(2, wallAdapter().getItemCount());
        assertEquals(2, toneAdapter().getItemCount());
        String wall = wallAdapter().items.get(0).thumbnail, tone = toneAdapter().items.get(1).url;
        String name = new File(tone).getName();
        // The row shows the name without .mp3, while the item's title and the name extra keep the
        // full file name.
        assertEquals(name.replace(".mp3", ""), ((TextView) row(tones, 1, R.id.text_name_ringtone)).getText().toString());

        row(walls, 0, R.id.cardview_wallpaper).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main4Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(wall, opened.getStringExtra("Thumbnail"));
        // A saved wallpaper opens in Main4Activity with local set to true.
        assertTrue(opened.getBooleanExtra("local", false));

        row(tones, 1, R.id.cardview_ringtone).performClick();
        opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Main6Activity.class.getName(), opened.getComponent().getClassName());
        assertEquals(tone, opened.getStringExtra("Thumbnail"));
        assertEquals(name, opened.getStringExtra("name"));
        // The local flag tells the player screen that the Thumbnail extra is a file path.
        assertTrue(opened.getBooleanExtra("local", false));
    }

    @Test
    public void playMarksTheRowAndASecondTapStops() throws Exception {
        open(2);
        assertEquals(R.drawable.play, background(0));
        assertEquals(R.drawable.play, background(1));

        row(tones, 0, R.id.play_stop_btn).performClick();
        // Idling lets the asynchronous prepare finish, so the prepared listener has started the
        // sound.
        ShadowLooper.idleMainLooper();
        MediaPlayer first = LocalRingtoneAdapter.mediaPlayer;
        assertTrue(first.isPlaying());
        assertEquals(DataSource.toDataSource(toneAdapter().items.get(0).url), shadowOf(first).getDataSource());
        // playingId holds the item's number, not its row position.
        assertEquals(toneAdapter().items.get(0).number, toneAdapter().playingId);
        assertEquals(R.drawable.stop, background(0));
        assertEquals(R.drawable.play, background(1));

        // Another row's play moves the sound and the mark there.
        row(tones, 1, R.id.play_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The first player was released, reaching END, as soon as the other row was tapped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        MediaPlayer second = LocalRingtoneAdapter.mediaPlayer;
        assertTrue(second.isPlaying());
        assertEquals(DataSource.toDataSource(toneAdapter().items.get(1).url), shadowOf(second).getDataSource());
        assertEquals(R.drawable.play, background(0));
        assertEquals(R.drawable.stop, background(1));

        // Tapping the playing row again only stops it: the player is released, nothing replaces
        // it, and playingId returns to 0.
        row(tones, 1, R.id.play_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        assertNull(LocalRingtoneAdapter.mediaPlayer);
        assertEquals(0, toneAdapter().playingId);
        assertEquals(R.drawable.play, background(1));
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        open(3);
        // The paths are recorded before deleting, since the rows shift up after each delete.
        String[] w = new String[3], t = new String[3];
        for (int i = 0; i < 3; i++) {
            w[i] = wallAdapter().items.get(i).thumbnail;
            t[i] = toneAdapter().items.get(i).url;
        }
        // The first row twice: the second time it is the row that moved up.
        for (int i = 0; i < 2; i++) {
            row(walls, 0, R.id.del).performClick();
            row(tones, 0, R.id.del).performClick();
            // Runs queued main-thread work, up to one second ahead, before the next round of taps.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertFalse(new File(w[0]).exists() || new File(w[1]).exists() || new File(t[0]).exists() || new File(t[1]).exists());
        assertTrue(new File(w[2]).exists() && new File(t[2]).exists());
        assertEquals(1, wallAdapter().getItemCount());
        assertEquals(1, toneAdapter().getItemCount());

        // The one remaining row now opens the third file, so clicks read the updated lists rather
        // than the positions at bind.
        row(walls, 0, R.id.cardview_wallpaper).performClick();
        assertEquals(w[2], shadowOf(screen).getNextStartedActivity().getStringExtra("Thumbnail"));
        row(tones, 0, R.id.cardview_ringtone).performClick();
        assertEquals(t[2], shadowOf(screen).getNextStartedActivity().getStringExtra("Thumbnail"));
    }
}
