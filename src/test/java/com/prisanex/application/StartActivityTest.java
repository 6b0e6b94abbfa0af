/*
 * Checks the splash screen's start-up work. It copies the remembered ids from the rhistory and
 * whistory preferences into WallpaperPrefs and records the screen size both there and in devicedb.
 * It also creates the WallRing notification channel. After 3 s it starts MainActivity and
 * finishes, and its colour cycle no longer replaces the bar's background.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import app.wallpaper.data.WallpaperPrefs;

import com.pegasus.wallring.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTest;

public class StartActivityTest extends AppTest {

    @Test
    public void splashStoresStateThenOpensHome() {
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        ShadowChoreographer.setPaused(true); // animation frames come as the clock passes
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the values are stored before the splash reads them.
        app.getSharedPreferences("rhistory", Context.MODE_PRIVATE).edit().putInt("id", 7).commit();
        app.getSharedPreferences("whistory", Context.MODE_PRIVATE).edit().putInt("id", 9).commit();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertEquals(7, WallpaperPrefs.seenMusicId);
        assertEquals(9, WallpaperPrefs.seenWallpaperId);
        // Both sizes come from the w360dp-h640dp qualifiers set above.
        assertEquals(360, WallpaperPrefs.screenWidth);
        assertEquals(640, WallpaperPrefs.screenHeight);
        SharedPreferences device = app.getSharedPreferences("devicedb", Context.MODE_PRIVATE);
        assertEquals(360, device.getInt("width", 0));
        assertEquals(640, device.getInt("height", 0));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("WallRing"));

        // Three seconds of clock take the splash past its delay before it starts MainActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // the colour cycle stops with the splash: the bar is no longer recoloured
        Drawable bar = splash.findViewById(R.id.line1).getBackground();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertSame(bar, splash.findViewById(R.id.line1).getBackground());
    }
}
