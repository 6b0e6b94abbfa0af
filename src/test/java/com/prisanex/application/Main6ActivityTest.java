/*
 * Robolectric tests for the sound player screen, which plays, seeks, downloads and trims a remote
 * or local sound and sets it as ringtone or alarm. Each launch registers a 30 s duration for the
 * sound with the shadow media player, opens the activity from intent extras and waits until the
 * player is initialised. The choreographer is paused for every test, so animations and progress
 * updates advance only as helpers move the main looper clock 16 ms at a time. Background work is
 * awaited through the serial AsyncTask executor, and results are read from toasts, view state,
 * files under external storage and a media store provider set up by the test.
 */
package com.prisanex.application;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.wallpaper.data.WallpaperPrefs;

import com.pegasus.wallring.R;

import io.apptik.widget.MultiSlider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import testsupport.AppTest;
import testsupport.DeviceMediaStore;

public class Main6ActivityTest extends AppTest {

    /**
     * Remote sound address; the "%20" in its file name decodes to a space, matching the "Tone 3"
     * display name and download file name.
     */
    static final String URL3 = "http://media-server.example/music/3-Tone%203.mp3";
    final Application app = RuntimeEnvironment.getApplication();
    final File storage = Environment.getExternalStorageDirectory();
    ActivityController<Main6Activity> screen;

    /** Opens the player as the app's lists do; the sound decodes as 30 s, as a device's player would. */
    Main6Activity launch(String thumbnail, String name, boolean local) throws Exception {
        // Registered before the activity is built so the player reports 30000 ms once its data
        // source is set; the time and progress texts below are derived from that length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(thumbnail)), new ShadowMediaPlayer.MediaInfo(30000, 0));
        Intent intent = new Intent(app, Main6Activity.class).putExtra("Thumbnail", thumbnail).putExtra("name", name).putExtra("local", local);
        screen = Robolectric.buildActivity(Main6Activity.class, intent).setup();
        Main6Activity activity = screen.get();
        // The player is static and filled in asynchronously, so this polls until it exists and has
        // its data source set.
        assertTrue(waitFrames(() -> Main6Activity.mediaPlayer != null
                && shadowOf(Main6Activity.mediaPlayer).getState() == ShadowMediaPlayer.State.INITIALIZED));
        return activity;
    }

    File localSound(int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the bytes the same on every run for a given size, so
        // expected byte ranges can be cut from the file itself.
        new Random(size).nextBytes(bytes);
        // Named "Mine.mp3" to match the "Mine" title the loop expects for the local sound.
        File file = temp.newFile("Mine.mp3");
        Files.write(file.toPath(), bytes);
        return file;
    }

    byte[] served(String url) throws Exception {
        // Fetches the same bytes the screen downloads, so saved or trimmed files can be compared
        // byte for byte.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Waits until the AsyncTasks started so far have run (they run one after another), then delivers their UI posts. */
    static void finishTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in the order they were queued, so this countdown runs
        // only after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // One more frame delivers the toasts and other work those tasks posted to the main thread.
        idleFrames(16);
    }

    /** Lets ms of clock pass frame by frame (the choreographer follows the clock, see setUp). */
    static void idleFrames(int ms) {
        // Steps in 16 ms frames, rounding up: idleFrames(300) takes 19 steps, 304 ms of clock.
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for a worker thread, a frame of clock at a time. */
    static boolean waitFrames(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of one frame plus 50 ms of real sleep, about 20 s of wall time before
        // giving up.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idleFrames(16);
            Thread.sleep(50);
        }
        // Checked once more after the loop, so the result is false only if the condition still
        // fails.
        return condition.getAsBoolean();
    }

    MultiSlider openSetDialog(Main6Activity activity, int start, int end) throws Exception {
        activity.findViewById(R.id.set_alarm).performClick();
        MultiSlider slider = ShadowDialog.getLatestDialog().findViewById(R.id.range_slider5);
        // The range slider is shown only once the sound is prepared, so the thumbs are moved after
        // that.
        assertTrue(waitFrames(() -> activity.preparedFlag && slider.getVisibility() == View.VISIBLE));
        // Thumb 0 is the start and thumb 1 the end of the range, in percent of the sound.
        slider.getThumb(0).setValue(start);
        slider.getThumb(1).setValue(end);
        return slider;
    }

    @Before
    public void setUp() {
        // frames come as the clock passes, so the colour cycle (capped by Robolectric to two rounds
        // of 14 s) is still running when the sound plays
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void playsSeeksDownloadsAndPicksARangeOfARemoteOrLocalSound() throws Exception {
        serveMedia(0, 0, 3);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WallpaperPrefs.screenWidth = 1080;
        File local = localSound(5000);
        // Runs the same checks on the remote sound and then on a local file.
        for (String thumbnail : new String[] {URL3, local.getPath()}) {
            boolean isLocal = thumbnail.equals(local.getPath());
            String name = isLocal ? "Mine" : "Tone 3";
            Main6Activity activity = launch(thumbnail, name, isLocal);
            TextView title = activity.findViewById(R.id.txtname);
            assertEquals(name, title.getText().toString());
            assertNotNull(title.getTypeface());
            // A typeface other than the default shows the title gets its own font.
            assertNotEquals(Typeface.DEFAULT, title.getTypeface());

            View menu = activity.findViewById(R.id.musicmenu);
            activity.findViewById(R.id.menu).performClick();
            idleFrames(300);
            // After 300 ms of clock the open animation has ended with the menu unrotated; closing
            // turns it back to -90 degrees.
            assertEquals(0f, menu.getRotation(), 0.01f);
            activity.findViewById(R.id.closemenu).performClick();
            idleFrames(300);
            assertEquals(-90f, menu.getRotation(), 0.01f);

            View play = activity.findViewById(R.id.musicbtn);
            SeekBar seekBar = activity.findViewById(R.id.seek_song_progressbar);
            TextView current = activity.findViewById(R.id.tv_song_current_duration);
            TextView total = activity.findViewById(R.id.tv_song_total_duration);
            play.performClick();
            // Progress updates start only once the player has prepared and the updater is posted,
            // so the clock is not moved before that.
            assertTrue(waitFrames(() -> activity.handler.hasCallbacks(activity.progressUpdater)));
            idleFrames(3500);
            assertTrue(activity.playing && Main6Activity.mediaPlayer.isPlaying());
            // 3.5 s of clock shows as "0:03", with whole seconds truncated.
            assertEquals("0:03", current.getText().toString());
            assertEquals("0:30", total.getText().toString());
            // The bar appears to run 0..10000 over the sound: 3.5 / 30 of 10000 is about 1167,
            // inside the accepted range.
            assertTrue(seekBar.getProgress() >= 1000 && seekBar.getProgress() < 1300);
            // while playing, the music box border is redrawn (3 px, cycling colour) and the inner ring pulses
            GradientDrawable border = (GradientDrawable) ((LayerDrawable) activity.findViewById(R.id.showmusiclinesbox).getBackground()).getDrawable(19);
            assertEquals(3, shadowOf(border).getStrokeWidth());
            assertTrue(Arrays.asList(347, 353, 342, 337).contains(activity.findViewById(R.id.musicbound).getLayoutParams().width));
            play.performClick();
            assertFalse(Main6Activity.mediaPlayer.isPlaying());
            assertFalse(activity.playing);

            seekBar.setProgress(5000);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            idleFrames(16);
            // Worked example: progress 5000 of 10000 on a 30000 ms sound seeks to 15000 ms.
            assertEquals(15000, Main6Activity.mediaPlayer.getCurrentPosition());

            activity.findViewById(R.id.set_ringtone).performClick();
            finishTasks();
            if (isLocal) {
                assertEquals("Already Downloaded", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals("Ringtone downloaded", ShadowToast.getTextOfLatestToast());
                // The downloaded file is named from the display name and must equal the served
                // bytes exactly.
                assertArrayEquals(served(URL3), Files.readAllBytes(new File(storage, "Application/Ringtone/Tone 3.mp3").toPath()));
            }

            openSetDialog(activity, 20, 60);
            assertEquals(20, activity.startPercent);
            assertEquals(60, activity.endPercent);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // 20 % and 60 % of 30 s give 6 s and 18 s.
            assertEquals("0:06", ((TextView) dialog.findViewById(R.id.starttime)).getText().toString());
            assertEquals("0:18", ((TextView) dialog.findViewById(R.id.endtime)).getText().toString());

            // closing the screen while it plays stops the colour cycle
            play.performClick();
            // Started again so the colour cycle is running at the moment of destroy.
            assertTrue(waitFrames(() -> activity.playing));
            screen.pause().stop().destroy();
            int step = activity.colorStep;
            idleFrames(160);
            // 160 ms is ten frames; the unchanged step shows the cycle stopped with the screen.
            assertEquals(step, activity.colorStep);
        }
    }

    @Test
    public void aSoundThatCannotBeOpenedLeavesThePlayButton() throws Exception {
        // as on a device, prepare() throws on a player that has no data source
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // The data source itself fails with an IOException, so the player can never prepare.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app, Uri.parse(URL3)), new IOException("cannot open"));
        Intent intent = new Intent(app, Main6Activity.class).putExtra("Thumbnail", URL3).putExtra("name", "Tone 3");
        Main6Activity activity = Robolectric.buildActivity(Main6Activity.class, intent).setup().get();
        // Only a non-null player is awaited, since it never reaches the initialised state.
        assertTrue(waitFrames(() -> Main6Activity.mediaPlayer != null));
        View play = activity.findViewById(R.id.musicbtn);
        play.performClick();
        // After the failure the play button is shown again, the spinner hidden and neither flag
        // set.
        assertTrue(waitFrames(() -> play.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
        assertFalse(activity.playing || activity.preparedFlag);
    }

    @Test
    public void setRingtoneAndSetAlarmKeepTheChunksOfThePickedRangeAndRegisterIt() throws Exception {
        serveMedia(0, 0, 3);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers a test provider under the media store authority, so rows the activity inserts
        // can be read back from its rows list.
        DeviceMediaStore mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        // 250050 bytes is just over 244 chunks of 1024, large enough that both cut points fall
        // inside the file.
        File local = localSound(250050);
        // 20..60 % of 250050 bytes cut at 50000 and 150000; the 1024-byte chunks crossing them are kept
        byte[] localRange = Arrays.copyOfRange(Files.readAllBytes(local.toPath()), 49152, 150528);
        // 20..60 % of the served 10000 bytes cut at 2000 and 6000
        byte[] remoteRange = Arrays.copyOfRange(served(URL3), 1024, 6144);
        for (String thumbnail : new String[] {URL3, local.getPath()}) {
            boolean isLocal = thumbnail.equals(local.getPath());
            Main6Activity activity = launch(thumbnail, "Tone", isLocal);
            openSetDialog(activity, 20, 60);
            for (int button : new int[] {R.id.setringtone, R.id.setalarm}) {
                boolean alarm = button == R.id.setalarm;
                ShadowDialog.getLatestDialog().findViewById(button).performClick();
                finishTasks();
                idleFrames(16);
                // Each set writes one trimmed file into this hidden folder; it is deleted at the
                // end of each round so the next round also finds exactly one.
                File[] trimmed = new File(storage, ".SetRA").listFiles();
                assertEquals(1, trimmed.length);
                assertArrayEquals(isLocal ? localRange : remoteRange, Files.readAllBytes(trimmed[0].toPath()));
                assertEquals(alarm ? "Alarm set" : "Ringtone set", ShadowToast.getTextOfLatestToast());
                ContentValues row = mediaStore.rows.get(mediaStore.rows.size() - 1);
                // The newest inserted row must point at the trimmed file and be flagged as alarm
                // or ringtone but not both.
                assertEquals(trimmed[0].getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
                assertEquals(alarm, row.getAsBoolean(MediaStore.Audio.Media.IS_ALARM));
                assertEquals(!alarm, row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
                Uri chosen = RingtoneManager.getActualDefaultRingtoneUri(app, alarm ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_RINGTONE);
                // The default URI of the matching type must carry the newest row's id, which
                // equals the row count here.
                assertEquals(mediaStore.rows.size(), ContentUris.parseId(chosen));
                trimmed[0].delete();
            }
        }
    }

    @Test
    public void refusesADownloadNameLeadingOutsideTheRingtoneFolder() throws Exception {
        serveMedia(0, 0, 3);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name with "../" would lead one folder up if used as the download's file name.
        Main6Activity activity = launch(URL3, "../x", false);
        activity.findViewById(R.id.set_ringtone).performClick();
        finishTasks();
        assertFalse(new File(storage, "Application/x.mp3").exists());
        // The ringtone folder stays empty and no toast is shown, so the download neither wrote nor
        // reported anything.
        assertEquals(0, new File(storage, "Application/Ringtone").list().length);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void asksForModifySystemSettingsAndForStorage() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Marking WRITE_SETTINGS as errored for this app makes the activity treat system settings
        // as not writable, so it asks first.
        shadowOf(app.getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        Main6Activity activity = launch(URL3, "Tone 3", false);
        activity.findViewById(R.id.set_alarm).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Needed Permission", shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFrames(16);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // The positive button opens the system screen for this app's write-settings permission,
        // addressed by its package.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.pegasus.wallring", settings.getDataString());

        // With storage denied, both set buttons stop before doing anything and only explain and
        // request the permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.set_alarm).performClick();
        assertEquals("We need WRITE_EXTERNAL_STORAGE permission to set alarm", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.set_ringtone).performClick();
        assertEquals("We need WRITE_EXTERNAL_STORAGE permission to set ringtone", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
