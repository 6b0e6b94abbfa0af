package com.prisanex.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.wallpaper.data.WallpaperPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import testsupport.AppTest;

public class LiveWallpaperTest extends AppTest {
    static final String GIF = "http://media-server.example/wallpaper/5.gif";

    static ActivityController<LiveWallpaper> open() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), LiveWallpaper.class).putExtra("Thumbnail", GIF);
        return Robolectric.buildActivity(LiveWallpaper.class, in).setup();
    }

    @Test
    public void opensChooserForGifServiceAndFinishesOnceEngineRuns() throws Exception {
        serveMedia(4, 1, 0);
        ActivityController<LiveWallpaper> screen = open();
        assertEquals("Loading Live Wallpaper Please Wait ... ", ShadowToast.getTextOfLatestToast());
        Intent chooser = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(GIFWallpaperService.class.getName(), ((ComponentName) chooser.getParcelableExtra(
                WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)).getClassName());
        assertEquals(GIF, chooser.getStringExtra("url"));
        screen.pause().resume();
        assertFalse(screen.get().isFinishing());

        // the chooser binds the service: its engine is made from the downloaded GIF
        GIFWallpaperService service = Robolectric.buildService(GIFWallpaperService.class).create().get();
        GIFWallpaperService.GifEngine engine = (GIFWallpaperService.GifEngine) service.onCreateEngine();
        assertTrue(LiveWallpaper.engineStarted);
        engine.onVisibilityChanged(true);
        assertTrue(engine.handler.hasCallbacks(engine.drawFrame));
        engine.onVisibilityChanged(false);
        assertFalse(engine.handler.hasCallbacks(engine.drawFrame));
        screen.pause().resume();
        assertTrue(screen.get().isFinishing());

        // back from a chooser whose engine stopped: the rewarded ad is shown once and the screen closes
        ActivityController<LiveWallpaper> again = open();
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        again.pause().resume();
        assertTrue(WallpaperPrefs.adShown);
        assertTrue(again.get().isFinishing());

        LiveWallpaper.thumbnailUrl = "http://media-server.example/wallpaper/99.gif";
        assertNull(service.onCreateEngine());
    }
}
