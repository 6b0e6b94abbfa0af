/*
 * Drives the automatic wallpaper change screen and its service under Robolectric. save writes
 * images into the wallpaper folder, each 10*i pixels wide, so width() can tell from the set bitmap
 * which file is showing. The picks are checked in the static selectedItems, and the setauto button
 * stores ison, items and second in the autowallpaperdb preferences and starts or stops MyService.
 * The tests cover picking and unpicking in tap order, the limit of three to twelve picks, and the
 * service cycling through the stored paths on its interval.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;


import com.google.gson.Gson;
import com.pegasus.wallring.R;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class AutoChangeWallpaperTest extends AppTest {

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preference file that the screen writes and the service reads: ison, items as a Gson JSON
     * list of paths, and second, the interval.
     */
    final SharedPreferences prefs = app.getSharedPreferences("autowallpaperdb", 0);
    final File folder = new File(Environment.getExternalStorageDirectory(), "Application/Wallpaper");
    AutoChangeWallpaper screen;
    RecyclerView list;

    /** Saves n wallpapers, the i-th 10*i pixels wide. */
    void save(int n) throws Exception {
        folder.mkdirs();
        for (int i = 1; i <= n; i++) {
            // The width identifies the file later. A set bitmap 20 pixels wide means w2.jpg, one
            // 30 wide means w3.jpg.
            Launch.image(new File(folder, "w" + i + ".jpg"), 10 * i, 16, Color.BLUE, "jpg");
        }
    }

    void open() {
        screen = Robolectric.buildActivity(AutoChangeWallpaper.class).setup().get();
        list = screen.findViewById(R.id.recycler_view_wallpaper_page);
        // Runs pending main-thread work so the list has laid out its rows before the tests look
        // them up.
        ShadowLooper.idleMainLooper();
    }

    View row(int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so this
        // only works for rows the list has bound.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    String path(int position) {
        return ((app.ui.LocalWallpaperAdapter) list.getAdapter()).items.get(position).thumbnail;
    }

    void tap(int... positions) {
        for (int p : positions) {
            row(p).findViewById(R.id.cardview_wallpaper).performClick();
        }
    }

    /** Presses the Turn ON / Turn Off button; the toast it showed, or null. */
    String press() {
        // Reset first, so a press that shows no toast returns null rather than the text of an
        // earlier toast.
        ShadowToast.reset();
        screen.findViewById(R.id.setauto).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    Intent started() {
        // Each call removes the intent it returns, so a later null means that press started
        // nothing new.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void picksWallpapersAndTurnsTheChangeOnAndOff() throws Exception {
        save(4);
        open();
        // The second tap on row 1 unpicks it, leaving rows 0, 2 and 3 picked in the order they
        // were tapped.
        tap(0, 1, 2, 3, 1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.selected).getVisibility());
        List<String> picked = Arrays.asList(path(0), path(2), path(3));
        assertEquals(picked, AutoChangeWallpaper.selectedItems);
        // rows bound again, as after scrolling away and back, still show the picks
        list.getAdapter().notifyDataSetChanged();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.selected).getVisibility());
        assertEquals(View.GONE, row(1).findViewById(R.id.selected).getVisibility());
        tap(0);
        assertEquals(Arrays.asList(path(2), path(3)), AutoChangeWallpaper.selectedItems);
        // Unpicking row 0 and picking it again moves it to the end: the list keeps tap order, not
        // row order.
        tap(0);
        picked = Arrays.asList(path(2), path(3), path(0));
        assertEquals(picked, AutoChangeWallpaper.selectedItems);

        // One minute is checked by default. Choosing m10 is stored below as 600 seconds.
        assertTrue(((RadioButton) screen.findViewById(R.id.m1)).isChecked());
        screen.findViewById(R.id.m10).performClick();
        // A turn-on that succeeds shows no toast.
        assertNull(press());
        assertTrue(prefs.getBoolean("ison", false));
        assertEquals(new Gson().toJson(picked), prefs.getString("items", null));
        assertEquals(600, prefs.getInt("second", 0));
        assertEquals(MyService.class.getName(), started().getComponent().getClassName());
        assertEquals("Turn Off", ((Button) screen.findViewById(R.id.setauto)).getText().toString());

        // A fresh screen reads the saved state back: the ten-minute choice and the Turn Off label
        // come from the preferences.
        open();
        assertTrue(((RadioButton) screen.findViewById(R.id.m10)).isChecked());
        assertEquals("Turn Off", ((Button) screen.findViewById(R.id.setauto)).getText().toString());
        // Pressing while the change is on turns it off: ison goes false and MyService is stopped.
        press();
        assertFalse(prefs.getBoolean("ison", true));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Turn ON", ((Button) screen.findViewById(R.id.setauto)).getText().toString());
    }

    @Test
    public void turnOnNeedsThreeToTwelvePicks() throws Exception {
        open();
        // With no files and nothing picked, the minimum message shows and no service starts.
        assertEquals("Please select minimum 3 Wallpaper", press());
        assertNull(started());

        save(13);
        open();
        tap(0, 1);
        assertEquals("Please select minimum 3 Wallpaper", press());
        assertNull(started());
        tap(2);
        assertNull(press());
        assertNotNull(started());
        // 60 seconds is the default one-minute choice.
        assertEquals(60, prefs.getInt("second", 0));
        // Turns the change off again before more rows are picked.
        press();
        tap(3, 4, 5, 6, 7, 8, 9, 10, 11);
        assertNull(press());
        assertNotNull(started());
        // Twelve picks, the upper limit, are accepted and stored.
        assertEquals(12, new Gson().fromJson(prefs.getString("items", null), String[].class).length);
        press();
        tap(12);
        // A thirteenth pick is refused and nothing starts.
        assertEquals("Please select maximum 12 Wallpaper", press());
        assertNull(started());

        // Picks kept from this visit, their files deleted since.
        tap(12);
        for (File f : folder.listFiles()) {
            f.delete();
        }
        // selectedItems is static, so the twelve picks outlive the screen. With their files gone,
        // turning on asks for a download instead.
        open();
        assertEquals("Please download Wallpaper", press());
        assertNull(started());
        assertFalse(prefs.getBoolean("ison", false));
    }

    @Test
    public void serviceSetsThePickedWallpapersInTurn() throws Exception {
        save(3);
        List<String> paths = new ArrayList<>();
        for (int i : new int[] {2, 3, 1}) {
            paths.add(new File(folder, "w" + i + ".jpg").getPath());
        }
        // commit writes synchronously, so the values are in place before the service is created.
        prefs.edit().putBoolean("ison", true).putString("items", new Gson().toJson(paths)).putInt("second", 300).commit();
        Robolectric.buildService(MyService.class).create();

        // The first wallpaper is set one second after create: nothing at 999 ms, then w2 (20 px)
        // at 1000 ms.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, width());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(20, width());
        // After that, one wallpaper every 300 seconds in stored order, wrapping round: w3, w1,
        // then w2 again. The check at 299 seconds shows none comes early.
        for (int expected : new int[] {30, 10, 20}) {
            ShadowLooper.idleMainLooper(299, TimeUnit.SECONDS);
            assertNotEquals(expected, width());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(expected, width());
        }
        // With ison false nothing changes: after three whole intervals w2 is still shown.
        prefs.edit().putBoolean("ison", false).commit();
        ShadowLooper.idleMainLooper(900, TimeUnit.SECONDS);
        assertEquals(20, width());
        // turned on again, the running service goes on with the next one
        prefs.edit().putBoolean("ison", true).commit();
        ShadowLooper.idleMainLooper(300, TimeUnit.SECONDS);
        assertEquals(30, width());
    }

    int width() {
        // The WallpaperManager shadow keeps the last bitmap set for the system screen. No bitmap
        // yet is reported as width 0.
        android.graphics.Bitmap set = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        return set == null ? 0 : set.getWidth();
    }
}
