/*
 * Robolectric tests for the wallpaper preview screen, driven through the intent extras it is
 * opened with. Each test fixes the display size, opens the screen on a remote or local image, then
 * clicks its buttons or feeds it accelerometer events. Results are read back from toasts, view
 * layout sizes, the shadow wallpaper manager and the storage folder. Menu and flip animations are
 * finished by calling applyTransformation directly at a chosen time, so no frames need to run.
 * Static WallpaperPrefs values are shared with the activity and set before every test.
 */
package com.prisanex.application;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.ImageView;

import app.wallpaper.data.WallpaperPrefs;
import app.wallpaper.ui.FlipInAnimation;
import app.wallpaper.ui.FlipOutAnimation;

import com.pegasus.wallring.R;

import java.awt.Color;
import java.io.File;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class Main4ActivityTest extends AppTest {
    /**
     * Base address that the remote tests append image names to, for both the main image and its
     * cover.
     */
    static final String WALL = "http://media-server.example/wallpaper/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Folder the screen saves wallpapers into; the tests check it for created files and also fill
     * it with a local image.
     */
    final File saved = new File(Environment.getExternalStorageDirectory(), "Application/Wallpaper");
    ActivityController<Main4Activity> screen;

    @Before
    public void display() {
        // Static size read by the activity; the expected layout sizes below are derived from it,
        // e.g. 1080 / 4 * 3 = 810 for the open menu and 1920 / 2 = 960 for a flipped image.
        WallpaperPrefs.screenWidth = 1080;
        WallpaperPrefs.screenHeight = 1920;
    }

    /**
     * setup() takes the activity through create, start and resume, so views and loads have started
     * when it returns; the controller is kept so a test can later pause, stop and destroy the same
     * activity.
     */
    Main4Activity open(String image, String cover, boolean portrait, boolean local) throws Exception {
        Intent in = new Intent(app, Main4Activity.class).putExtra("Thumbnail", image)
                .putExtra("isportraite", portrait).putExtra("Cover", cover).putExtra("local", local);
        screen = Robolectric.buildActivity(Main4Activity.class, in).setup();
        return screen.get();
    }

    static Bitmap shown(ImageView view) throws Exception {
        // Images load asynchronously, so this polls until a drawable is set, then assumes it is a
        // BitmapDrawable to reach the decoded size.
        assertTrue(Launch.waitFor(() -> view.getDrawable() != null));
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void clickAndSee(Main4Activity a, int id, String toast) throws Exception {
        a.findViewById(id).performClick();
        // The toast text is also the failure message, so a failed wait names the toast that never
        // appeared.
        assertTrue(toast, Launch.waitFor(() -> ShadowToast.showedToast(toast)));
    }

    static Bitmap wallpaper() {
        // Returns the bitmap the shadow manager holds as the system wallpaper, or null when
        // nothing was set, which the failure test relies on.
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void previewsRemoteWallpaperAndSetsIt() throws Exception {
        serveMedia(4, 1, 0);
        Main4Activity a = open(WALL + "2.jpg", WALL + "c2.jpg", false, false);
        // The image and cover load separately, so each is waited for on its own.
        Bitmap image = shown(a.mainImg), cover = shown(a.blurPage);
        assertEquals(60, image.getWidth());
        assertEquals(100, image.getHeight());
        assertEquals(30, cover.getWidth());

        View menu = a.findViewById(R.id.imagemenu);
        a.findViewById(R.id.managemenu).performClick();
        assertTrue(a.isMenuOpen);
        ((ExpandAnimation) menu.getAnimation()).applyTransformation(1f, new Transformation());
        assertEquals(1080 / 4 * 3, menu.getLayoutParams().width);
        assertEquals(View.VISIBLE, a.findViewById(R.id.download).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.setwallpaper).getVisibility());

        clickAndSee(a, R.id.setwallpaper, "Wallpaper set");
        // The wallpaper is the previewed image itself, 100 px high like the decoded preview.
        assertEquals(100, wallpaper().getHeight());
        // Setting a remote wallpaper sets this flag; the local-image test expects it to stay
        // false.
        assertTrue(WallpaperPrefs.adShown);

        a.findViewById(R.id.managemenu).performClick();
        assertFalse(a.isMenuOpen);
        ((CollapseAnimation) menu.getAnimation()).applyTransformation(1f, new Transformation());
        // The collapsed width is 50 dp turned into pixels and truncated, e.g. 50 at density 1.
        assertEquals((int) (a.getResources().getDisplayMetrics().density * 50), menu.getLayoutParams().width);
        assertEquals(View.GONE, a.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.setwallpaper).getVisibility());
    }

    @Test
    public void closingStopsTheMenuColourCycle() throws Exception {
        // With the choreographer paused, the menu's colour animation advances only when the looper
        // clock moves, so each idle below stands for real elapsed time.
        ShadowChoreographer.setPaused(true); // animation frames come as the clock passes
        Main4Activity a = open(WALL + "2.jpg", WALL + "c2.jpg", false, false);
        View menu = a.findViewById(R.id.imagemenu);
        Drawable colour = menu.getBackground();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A different background object after 100 ms shows the cycle is running before the screen
        // closes.
        assertNotSame(colour, menu.getBackground());
        screen.pause().stop().destroy();
        colour = menu.getBackground();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // After destroy, 500 ms of clock must leave the same background object in place.
        assertSame(colour, menu.getBackground());
    }

    @Test
    public void downloadAsksForStorageThenSavesJpeg() throws Exception {
        serveMedia(4, 1, 0);
        Main4Activity a = open(WALL + "2.jpg", WALL + "c2.jpg", false, false);
        // Without the storage permission the first click only explains and requests it, so nothing
        // is written yet.
        clickAndSee(a, R.id.download, "We need WRITE_EXTERNAL_STORAGE permission to save wallpaper");
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertFalse(saved.exists());

        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        clickAndSee(a, R.id.download, "Wallpaper saved");
        // The "Downloading" toast comes before the "saved" one, so it is checked after the wait
        // for the final toast.
        assertTrue(ShadowToast.showedToast("Downloading wallpaper..."));
        File[] files = saved.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg"));
        assertEquals(100, BitmapFactory.decodeFile(files[0].getPath()).getHeight());

        // a save that can't be written says so
        files[0].delete();
        // The folder can only be deleted once it is empty, so the saved file is removed first.
        saved.delete();
        // With a plain file where the folder should be, the save cannot write into it and must
        // report failure.
        assertTrue(saved.createNewFile()); // a file where the folder should be
        clickAndSee(a, R.id.download, "Download failed");
    }

    @Test
    public void localImageIsShownAndSetButNotDownloaded() throws Exception {
        saved.mkdirs();
        File file = new File(saved, "local.jpg");
        // Writes a 100 x 60 blue JPEG, wider than it is high, so the screen treats it as
        // landscape.
        Launch.image(file, 100, 60, Color.BLUE, "jpg");
        Main4Activity a = open(file.getPath(), file.getPath(), false, true);
        assertEquals(100, shown(a.mainImg).getWidth());
        assertEquals(100, shown(a.blurPage).getWidth());
        // a landscape file is shown a third of the display high, plus 10
        assertEquals(1920 / 3 + 10, a.mainImg.getLayoutParams().height);

        // A local image counts as already downloaded, so the folder still holds only the source
        // file.
        clickAndSee(a, R.id.download, "Already Downloaded");
        assertEquals(1, saved.list().length);
        clickAndSee(a, R.id.setwallpaper, "Wallpaper set");
        assertEquals(60, wallpaper().getHeight());
        assertFalse(WallpaperPrefs.adShown);
    }

    @Test
    public void unreachableImageIsNeitherSetNorSaved() throws Exception {
        serveMedia(4, 1, 0);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        Main4Activity a = open(WALL + "99.jpg", WALL + "c99.jpg", true, false);
        clickAndSee(a, R.id.setwallpaper, "Could not set the wallpaper");
        // A failed set must leave no system wallpaper at all.
        assertNull(wallpaper());
        clickAndSee(a, R.id.download, "Download failed");
        // The folder may not have been created, so the check passes either when it is absent or
        // when it is empty.
        assertFalse(saved.exists() && saved.list().length > 0);
    }

    @Test
    public void tiltFlipsImageInAndOut() throws Exception {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // Robolectric has no sensors by default; adding an accelerometer lets the activity
        // register its listener during setup.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        serveMedia(4, 1, 0);
        Main4Activity a = open(WALL + "2.jpg", WALL + "c2.jpg", false, false);
        // Before any tilt the image is as high as the display.
        assertEquals(1920, a.currentImageHeight);

        tilt(a, sensors, accelerometer, 0f); // laid flat
        assertTrue(a.isFlipped);
        ((FlipInAnimation) a.mainImg.getAnimation()).applyTransformation(1f, new Transformation());
        // A completed flip-in halves the height: 1920 / 2 = 960.
        assertEquals(960, a.mainImg.getLayoutParams().height);

        tilt(a, sensors, accelerometer, 9.81f); // held upright
        assertFalse(a.isFlipped);
        FlipOutAnimation out = (FlipOutAnimation) a.mainImg.getAnimation();
        out.applyTransformation(0f, new Transformation());
        // At time 0 the flip-out still has the flipped height, and at time 1 it is back to the
        // full 1920.
        assertEquals(960, a.mainImg.getLayoutParams().height);
        out.applyTransformation(1f, new Transformation());
        assertEquals(1920, a.mainImg.getLayoutParams().height);
    }

    static void tilt(Main4Activity a, SensorManager sensors, Sensor sensor, float y) {
        // Moving the last shake time back by 600 ms gets past the 510 ms gap the activity requires
        // between flips, so each call is acted on.
        a.lastShakeTime -= 600; // more than 510 ms since the last flip
        // Keeps the vector at gravity's length: y = 0 gives z = 9.81 (flat), y = 9.81 gives z = 0
        // (upright).
        float z = (float) Math.sqrt(9.81f * 9.81f - y * y);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0f, y, z}).build());
    }
}
