package com.prisanex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

import app.wallpaper.data.WallpaperPrefs;

import java.awt.Color;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import launch.Launch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;
import testsupport.BitmapSurfaceHolder;

/**
 * Covers the live wallpaper flow: the chooser intent, the GIF engine's drawing, and how the screen
 * closes.
 */
public class LiveWallpaperTest extends AppTest {
    static final String GIF = "http://media-server.example/wallpaper/5.gif";

    static ActivityController<LiveWallpaper> open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveWallpaper.class).putExtra("Thumbnail", GIF);
        return Robolectric.buildActivity(LiveWallpaper.class, in).setup();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // canvases draw real pixels
    public void opensChooserForGifServiceAndFinishesOnceEngineRuns() throws Exception {
        File media = Launch.makeMediaFolder(temp.newFolder(), 4, 1, 0);
        Launch.image(new File(media, "wallpaper/9.gif"), 40, 40, Color.GREEN, "gif"); // one still frame
        servers.add(Launch.serve(media));
        ActivityController<LiveWallpaper> screen = open();
        assertEquals("Loading Live Wallpaper Please Wait ... ", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(GIFWallpaperService.class.getName(), ((ComponentName) chooser.getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertEquals(GIF, chooser.getStringExtra("url"));
        // Coming back before any engine has run leaves the screen open.
        screen.pause().resume();
        assertFalse(screen.get().isFinishing());

        // the chooser binds the service: its engine is made from the GIF, downloaded off the main thread
        GIFWallpaperService service = Robolectric.buildService(GIFWallpaperService.class).create().get();
        GIFWallpaperService.GifEngine engine = (GIFWallpaperService.GifEngine) service.onCreateEngine();
        // Set as soon as an engine is created, before its GIF has loaded.
        assertTrue(LiveWallpaper.engineStarted);
        assertNull(engine.movie); // handed over on the main thread once downloaded
        // drawn on a screen twice the GIF's 40 px wide: its centre shows the frame's centre
        Bitmap screenPixels = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
        engine.onCreate(new BitmapSurfaceHolder(screenPixels));
        engine.onVisibilityChanged(true);
        // Waits on the background download.
        assertTrue(Launch.waitFor(() -> engine.movie != null));
        // Runs the hand-over posted to the main thread, then the first draw.
        ShadowLooper.idleMainLooper();
        assertEquals(Launch.frameColor(5, 0).getRGB(), screenPixels.getPixel(40, 60));
        // the engine picks the frame by the wall clock: in time it shows each 100 ms frame, and only those
        Set<Integer> frames = new HashSet<>(), shown = new HashSet<>();
        // Colours of frames 0 to 3 of the served GIF.
        for (int frame = 0; frame < 4; frame++) {
            frames.add(Launch.frameColor(5, frame).getRGB());
        }
        // At most 200 steps of 20 ms, about 4 s, ending early once every frame has been seen.
        for (int i = 0; i < 200 && !shown.equals(frames); i++) {
            Thread.sleep(20);
            // Both clocks must move: the wall clock picks the frame and the looper runs the
            // redraw.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            shown.add(screenPixels.getPixel(40, 60));
        }
        assertEquals(frames, shown);
        engine.onVisibilityChanged(false);
        // Once hidden, the engine has no further draws posted.
        assertFalse(engine.handler.hasCallbacks(engine.drawFrame));
        screen.pause().resume();
        // Coming back after the engine ran closes the screen.
        assertTrue(screen.get().isFinishing());

        // back from a chooser whose engine stopped: the rewarded ad is shown once and the screen closes
        ActivityController<LiveWallpaper> again = open();
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        again.pause().resume();
        assertTrue(WallpaperPrefs.adShown);
        assertTrue(again.get().isFinishing());

        // a GIF of one still frame is drawn as it is
        LiveWallpaper.thumbnailUrl = "http://media-server.example/wallpaper/9.gif";
        GIFWallpaperService.GifEngine still = (GIFWallpaperService.GifEngine) service.onCreateEngine();
        still.onCreate(new BitmapSurfaceHolder(screenPixels));
        still.onVisibilityChanged(true);
        assertTrue(Launch.waitFor(() -> still.movie != null));
        // A single frame needs no timing; 100 ms is enough for one draw.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Color.GREEN.getRGB(), screenPixels.getPixel(40, 60));
        still.onVisibilityChanged(false);

        // a missing GIF, or one that does not decode, still gives an engine: it draws nothing
        for (String url : new String[] {"99.gif", "1.jpg"}) {
            LiveWallpaper.thumbnailUrl = "http://media-server.example/wallpaper/" + url;
            GIFWallpaperService.GifEngine empty = (GIFWallpaperService.GifEngine) service.onCreateEngine();
            assertNotNull(empty);
            Bitmap blank = Bitmap.createBitmap(80, 120, Bitmap.Config.ARGB_8888);
            empty.onCreate(new BitmapSurfaceHolder(blank));
            empty.onVisibilityChanged(true);
            // Nothing loads here, so there is no condition to wait on. A fixed half second lets
            // the download fail first.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            assertNull(empty.movie);
            // 0 is the untouched transparent pixel of the new bitmap.
            assertEquals(0, blank.getPixel(40, 60));
        }
    }
}
