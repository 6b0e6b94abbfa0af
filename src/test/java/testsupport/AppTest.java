/*
 * Base class for the Robolectric tests. Before each test it clears the app's static fields and any
 * request queue. After each test it stops every MediaServer started through serveMedia. serveMedia
 * writes its folder inside the TemporaryFolder rule's directory.
 */
package testsupport;

import app.ui.LocalRingtoneAdapter;
import app.wallpaper.data.WallpaperPrefs;

import com.prisanex.application.AutoChangeWallpaper;
import com.prisanex.application.LiveWallpaper;
import com.prisanex.application.Main6Activity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import launch.Launch;
import mediaserver.MediaServer;
import network.queue.RequestManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: the app's static state starts fresh for each test, and media stand-ins
 * started with serveMedia stop after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    public final List<MediaServer> servers = new ArrayList<>();

    @Before
    public void resetAppState() throws IllegalAccessException {
        // Every public field is treated as static and set to false if boolean, otherwise to an
        // Integer 0, which Field.set widens for numeric primitive fields.
        for (Field field : WallpaperPrefs.class.getFields()) {
            field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
        }
        // Stops the queue an earlier test started and drops the singleton, so no request or
        // response carries over.
        if (RequestManager.instance != null) {
            RequestManager.instance.requestQueue.stop();
            RequestManager.instance = null;
        }
        LocalRingtoneAdapter.mediaPlayer = null;
        Main6Activity.mediaPlayer = null;
        AutoChangeWallpaper.selectedItems.clear();
        LiveWallpaper.engineStarted = false;
        LiveWallpaper.engineStopped = false;
    }

    @After
    public void stopServers() {
        servers.forEach(MediaServer::stop);
    }

    /** A media stand-in on a generated folder (see Launch.makeMediaFolder), set as the proxy. */
    public MediaServer serveMedia(int stills, int lives, int musics) throws IOException {
        // newFolder lies inside the rule's directory, which the rule deletes after the test.
        File media = Launch.makeMediaFolder(temp.newFolder(), stills, lives, musics);
        MediaServer server = Launch.serve(media);
        servers.add(server);
        return server;
    }
}
