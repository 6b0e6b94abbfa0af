/*
 * Drives the wallpaper tab of MainActivity against a MediaServer holding generated stills and live
 * GIFs. The grid shows two spans and pages of ten ids, highest first, with a new badge above the
 * remembered id and a live badge on GIF items. A tap opens LiveWallpaper for a live item and
 * Main4Activity for a still. Reaching the end appends one page per request, and leaving the tab
 * mid-request is tolerated. When the server is unreachable or its answer has no wallpaper list,
 * the no-internet view shows and no adapter is set.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.model.MediaItem;
import app.model.WallpaperAdapter;
import app.wallpaper.data.WallpaperPrefs;

import com.pegasus.wallring.R;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTest;

public class WallpaperFeedTest extends AppTest {

    MainActivity main;
    RecyclerView grid;

    void open() throws Exception {
        // A tall screen with screenHeight set by hand: StartActivity, which normally stores it,
        // does not run here, and AppTest resets it to 0.
        RuntimeEnvironment.setQualifiers("w360dp-h1280dp");
        WallpaperPrefs.screenHeight = 640;
        // Each call builds a new activity and replaces main and grid, as the last test does when
        // it opens twice.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.recycler_view_wallpaper_page);
    }

    List<Integer> ids() {
        List<Integer> ids = new ArrayList<>();
        ((WallpaperAdapter) grid.getAdapter()).items.forEach(item -> ids.add(item.number));
        return ids;
    }

    /**
     * Throws NullPointerException when no view holder is bound at that position.
     */
    View row(int position, int id) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Scrolls to the end, a little back and to the end again, and lets the fragment's 200 ms post run. */
    void scrollToEnd() {
        grid.scrollBy(0, 100000);
        grid.scrollBy(0, -5);
        grid.scrollBy(0, 5);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void gridListsPagesWithBadgesAndOpensItems() throws Exception {
        // With 20 stills and 5 lives, the live ones fall on ids 5, 10, 15, 20 and 25, each
        // multiple of 5 taking one while any remain.
        serveMedia(20, 5, 0); // ids 25..1, every fifth live
        WallpaperPrefs.seenWallpaperId = 23;
        open();
        assertTrue(Launch.waitFor(() -> grid.getAdapter() != null));
        // Two spans for the wallpaper grid, against one for the ringtone list.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of(25, 24, 23, 22, 21, 20, 19, 18, 17, 16), ids());
        for (MediaItem item : ((WallpaperAdapter) grid.getAdapter()).items) {
            assertEquals(item.number > 23, item.isNew);
            assertEquals(item.number % 5 == 0, item.isLive);
        }
        ShadowLooper.idleMainLooper();
        // Row 0 is id 25, above the remembered 23 and a multiple of 5, so it has both badges; row
        // 1 is id 24, new but still; row 2 is id 23, not new.
        assertEquals(View.VISIBLE, row(0, R.id.card_new_icon).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.live).getVisibility());
        assertEquals(View.VISIBLE, row(1, R.id.card_new_icon).getVisibility());
        assertEquals(View.GONE, row(1, R.id.live).getVisibility());
        assertEquals(View.GONE, row(2, R.id.card_new_icon).getVisibility());
        // the first response's first id is the one remembered for the next start
        assertEquals(25, main.getSharedPreferences("whistory", Context.MODE_PRIVATE).getInt("id", 0));

        // A live item and a still open different activities, each given its file URLs as extras.
        row(0, R.id.cardview_wallpaper).performClick();
        Intent live = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveWallpaper.class.getName(), live.getComponent().getClassName());
        assertEquals("http://media-server.example/wallpaper/25.gif", live.getStringExtra("Thumbnail"));
        row(1, R.id.cardview_wallpaper).performClick();
        Intent still = shadowOf(main).getNextStartedActivity();
        assertEquals(Main4Activity.class.getName(), still.getComponent().getClassName());
        assertEquals("http://media-server.example/wallpaper/24.jpg", still.getStringExtra("Thumbnail"));
        assertEquals("http://media-server.example/wallpaper/c24.jpg", still.getStringExtra("Cover"));
        // The default true makes this pass only when the extra is set to false.
        assertFalse(still.getBooleanExtra("local", true));
        // 24 is a tall still: "isportraite" false, so Main4Activity shows it at full height
        assertFalse(still.getBooleanExtra("isportraite", true));

        // Records every inserted range, to count page loads and where each one lands.
        List<int[]> inserted = new ArrayList<>();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(new int[] {start, count});
            }
        });
        // several scroll events at the end ask for one page only
        scrollToEnd();
        // waitFor lets the page answer arrive, and the extra second after it gives a duplicate
        // request time to show.
        assertTrue(Launch.waitFor(() -> grid.getAdapter().getItemCount() >= 20));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(List.of(25, 24, 23, 22, 21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6), ids());
        // One insert of ten rows from position 10, ids 15 down to 6.
        assertArrayEquals(new int[] {10, 10}, inserted.get(0));
        assertEquals(1, inserted.size());
        // the grid shows the new page, and the grown list lets its end load the last, shorter page
        scrollToEnd();
        assertNotNull(grid.findViewHolderForAdapterPosition(19));
        assertTrue(Launch.waitFor(() -> grid.getAdapter().getItemCount() == 25));
        // The third page holds the five ids left, 5 to 1, inserted at position 20.
        assertArrayEquals(new int[] {20, 5}, inserted.get(1));
        assertEquals(List.of(5, 4, 3, 2, 1), ids().subList(20, 25));
        assertEquals(25, main.getSharedPreferences("whistory", Context.MODE_PRIVATE).getInt("id", 0));
    }

    @Test
    public void leavingTheTabJustAfterReachingTheEndIsSafe() throws Exception {
        // 15 stills: a first page of ten and a second of five.
        serveMedia(15, 0, 0);
        open();
        assertTrue(Launch.waitFor(() -> grid.getAdapter() != null));
        ShadowLooper.idleMainLooper();
        grid.scrollBy(0, 100000); // asks for the next page
        main.findViewById(R.id.music).performClick();
        // Completes the tab switch before the delayed page request runs, so its answer arrives
        // after the grid's tab is gone.
        main.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the bar's post, then the request
        assertTrue(Launch.waitFor(() -> grid.getAdapter().getItemCount() == 15));
    }

    @Test
    public void unreachableOrEmptyServerShowsNoInternet() throws Exception {
        int closed;
        // Port 0 picks a free port, and closing the socket leaves a port where connections are
        // refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // No serveMedia here: the proxy points at the closed port, so the first request fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        open();
        View noInternet = main.findViewById(R.id.nointernet);
        assertTrue(Launch.waitFor(() -> noInternet.getVisibility() == View.VISIBLE));
        // A failed load shows the no-internet view and never sets an adapter.
        assertNull(grid.getAdapter());

        // a server that answers without the list of wallpapers
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            // A second activity, whose request goes to the new server through the changed proxy
            // port.
            open();
            View none = main.findViewById(R.id.nointernet);
            assertTrue(Launch.waitFor(() -> none.getVisibility() == View.VISIBLE));
            assertNull(grid.getAdapter());
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            server.stop(0);
        }
    }
}
