/*
 * Drives the music tab of MainActivity against a MediaServer holding generated tones. Tones come
 * ten to a page, highest number first, and a badge marks each one above the remembered id. The
 * play button starts and then releases the shared static MediaPlayer, and a card tap opens
 * Main6Activity. Reaching the end of the list appends the next page, and switching to the
 * wallpaper tab releases a playing preview. Each test calls serveMedia before openMusicTab, so the
 * proxy is set before the activity's first request.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.wallpaper.data.WallpaperPrefs;

import com.pegasus.wallring.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppTest;
import wallpaper.ui.ringtone.RingtoneAdapter;
import wallpaper.ui.ringtone.RingtoneItem;

public class RingtoneFeedTest extends AppTest {

    MainActivity main;
    RecyclerView list;

    /** Opens the home screen's music tab and waits for the first page. */
    void openMusicTab() throws Exception {
        // Fixed qualifiers give the same screen on each run, so which rows are bound and where a
        // scroll ends does not vary.
        RuntimeEnvironment.setQualifiers("w360dp-h400dp");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.music).performClick();
        ShadowLooper.idleMainLooper();
        list = main.findViewById(R.id.recycler_view_ringtone_page);
        // The adapter is set only after the first page arrives from the server, which a single
        // idle does not finish, so waitFor keeps idling for up to 20 s.
        assertTrue(Launch.waitFor(() -> list.getAdapter() != null));
    }

    @Test
    public void listPagesPlaysOpensAndReleases() throws Exception {
        serveMedia(0, 0, 25);
        // With 23 remembered, only tones 24 and 25 count as new.
        WallpaperPrefs.seenMusicId = 23;
        openMusicTab();
        RingtoneAdapter adapter = (RingtoneAdapter) list.getAdapter();
        assertEquals(1, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        for (int i = 0; i < 10; i++) {
            RingtoneItem item = adapter.items.get(i);
            // The first page holds ten tones, highest first: item i is tone 25 - i, so item 0 is
            // tone 25 and item 9 is tone 16.
            assertEquals(25 - i, item.number);
            assertEquals("Tone " + item.number, item.title);
            assertEquals(item.number > 23, item.isNew);
        }
        ShadowLooper.idleMainLooper();
        View row0 = list.findViewHolderForAdapterPosition(0).itemView;
        View row2 = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Tone 25", ((TextView) row0.findViewById(R.id.text_name_ringtone)).getText().toString());
        assertEquals(View.VISIBLE, row0.findViewById(R.id.card_new_icon).getVisibility());
        // Row 2 is tone 23, not above the remembered 23, so it has no badge.
        assertEquals(View.GONE, row2.findViewById(R.id.card_new_icon).getVisibility());
        // The first response's first id is stored under rhistory/id, the value StartActivity
        // copies into seenMusicId on the next start.
        assertEquals(25, main.getSharedPreferences("rhistory", Context.MODE_PRIVATE).getInt("id", 0));

        // play, then a second tap stops the preview
        String url = adapter.items.get(0).url;
        assertEquals("http://media-server.example/music/25-Tone%2025.mp3", url);
        // ShadowMediaPlayer prepares only data sources given media info: here 5000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        row0.findViewById(R.id.play_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Held locally because stopping clears the static field, and the released player's state
        // is checked afterwards.
        MediaPlayer player = RingtoneAdapter.mediaPlayer;
        assertTrue(player.isPlaying());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.play_stop_btn).performClick();
        assertNull(RingtoneAdapter.mediaPlayer);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        row0.findViewById(R.id.cardview_ringtone).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Main6Activity.class.getName(), open.getComponent().getClassName());
        assertEquals(url, open.getStringExtra("Thumbnail"));
        assertEquals("Tone 25", open.getStringExtra("name"));
        assertFalse(open.getBooleanExtra("local", true));

        // the next older page is appended at the end of the list
        List<int[]> inserted = new ArrayList<>();
        // Records each inserted range, so an appended page can be told from a reload or a second
        // copy.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[] {start, count});
            }
        });
        list.scrollBy(0, 100000);
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        // Moves the clock 200 ms so the page request posted by the scroll at the end is sent.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertTrue(Launch.waitFor(() -> adapter.getItemCount() >= 20));
        // A further second of idling gives a repeated request time to add rows, which the exact
        // count of 20 below would catch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(20, adapter.getItemCount());
        // One insert of ten rows at position 10: items 10 to 19 are tones 15 down to 6.
        assertArrayEquals(new int[] {10, 10}, inserted.get(0));
        assertEquals(15, adapter.items.get(10).number);
        assertEquals(6, adapter.items.get(19).number);
        assertEquals(25, main.getSharedPreferences("rhistory", Context.MODE_PRIVATE).getInt("id", 0));

        // leaving the tab releases the playing preview
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(adapter.items.get(9).url), new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.play_stop_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(RingtoneAdapter.mediaPlayer.isPlaying());
        main.findViewById(R.id.wallpaper).performClick();
        // The release can follow looper work after the tab switch, hence the wait.
        assertTrue(Launch.waitFor(() -> RingtoneAdapter.mediaPlayer == null));
    }

    @Test
    public void leavingTheTabJustAfterReachingTheEndIsSafe() throws Exception {
        serveMedia(0, 0, 15);
        openMusicTab();
        ShadowLooper.idleMainLooper();
        list.scrollBy(0, 100000); // asks for the next page
        main.findViewById(R.id.wallpaper).performClick();
        // Completes the tab switch before the delayed request runs, so the second page of five
        // answers after the tab is gone and must still be appended without failing.
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the bar's post, then the request
        assertTrue(Launch.waitFor(() -> list.getAdapter().getItemCount() == 15));
    }
}
