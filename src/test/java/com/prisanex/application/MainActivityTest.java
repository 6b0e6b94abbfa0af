/*
 * Robolectric tests for the home screen: the tab switching between wallpaper and ringtone
 * fragments, the sliding side menu, buttons that open other screens, and the menu and rate
 * dialogs. Each test builds and resumes the activity, then clicks views and reads the next started
 * intent, the fragment in the navigation host, and the stored rating choice.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.pegasus.wallring.R;
import com.prisanex.application.ui.home.WallpaperFragment;
import com.prisanex.application.ui.notifications.RingtoneFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import testsupport.AppTest;

public class MainActivityTest extends AppTest {

    MainActivity main;

    void open() throws Exception {
        serveMedia(3, 0, 3);
        // setup() runs create, start and resume, so the permission request and first fragment
        // exist when it returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Fragment shown() {
        // Fragment changes are posted to the main looper, so it is idled before the host is read.
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
    }

    Intent click(int id) {
        main.findViewById(id).performClick();
        // Returns null when the click started nothing, which the dialog-only buttons are checked
        // for.
        return shadowOf(main).getNextStartedActivity();
    }

    Intent clickInDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    boolean rated(boolean unset) {
        // The default tells apart a stored value from none: rated(false) is true only if true was
        // stored, rated(true) is false only if false was stored.
        return main.getSharedPreferences("ratedb", Context.MODE_PRIVATE).getBoolean("rated", unset);
    }

    @Test
    public void homeMenuTabsAndDialogs() throws Exception {
        open();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.SET_WALLPAPER_HINTS}, asked.requestedPermissions);
        assertEquals(1, asked.requestCode);
        // Cleared so later checks see only the intents started by their own clicks.
        shadowOf(main).clearNextStartedActivities();

        assertTrue(shown() instanceof WallpaperFragment);
        main.findViewById(R.id.music).performClick();
        assertTrue(shown() instanceof RingtoneFragment);
        main.findViewById(R.id.wallpaper).performClick();
        assertTrue(shown() instanceof WallpaperFragment);

        // the side menu slides out from the right edge and back
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) main.findViewById(R.id.menu).getLayoutParams();
        int hidden = params.rightMargin;
        // A negative right margin keeps the hidden menu beyond the right edge; a second of clock
        // lets each slide finish.
        assertTrue(hidden < 0);
        main.findViewById(R.id.menustate).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(main.menuOpen);
        assertEquals(0, params.rightMargin);
        main.findViewById(R.id.menustate).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(main.menuOpen);
        assertEquals(hidden, params.rightMargin);

        assertEquals(Downloads.class.getName(), click(R.id.downloads).getComponent().getClassName());
        assertEquals(AutoChangeWallpaper.class.getName(), click(R.id.autochnagewallpaper).getComponent().getClassName());

        // The dot menu opens a dialog instead of starting a screen, and the next checks click
        // inside that dialog.
        assertNull(click(R.id.dotmenu));
        assertEquals("https://privacy-policy.example/home", clickInDialog(R.id.privacypolicy).getDataString());
        Intent chooser = clickInDialog(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Let me recommend you this application"));
        Intent store = clickInDialog(R.id.rate);
        assertEquals("market://details?id=com.pegasus.wallring", store.getDataString());
        // Going to the store also records the app as rated and closes the dialog.
        assertTrue(rated(false));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rateDialogStoresTheChoice() throws Exception {
        open();
        shadowOf(main).clearNextStartedActivities();
        // Each call opens a fresh dialog, so every button is tried on a dialog of its own.
        main.showRateDialog(main, false);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(clickInDialog(R.id.neverremind));
        assertTrue(rated(false));
        assertFalse(dialog.isShowing());
        main.showRateDialog(main, false);
        assertNull(clickInDialog(R.id.laterremind));
        // "Later" stores false, replacing the true written by "never".
        assertFalse(rated(true));
        main.showRateDialog(main, false);
        assertEquals("market://details?id=com.pegasus.wallring", clickInDialog(R.id.rate).getDataString());
        assertTrue(rated(false));
    }
}
