/*
 * Runs the app end to end under Robolectric with a MediaServer. start() serves the folder named by
 * the media property, or a generated one of 20 stills, 5 live wallpapers and 12 tones. It then
 * runs the splash for 3 s, opens MainActivity with the intent the splash started and prints the
 * wallpaper tab's items or the no-internet state. The static helpers are shared with the tests:
 * serve points the HTTP proxy at a new server, and waitFor idles the looper until a condition
 * holds. makeMediaFolder writes the wallpaper and music files.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.MediaItem;
import app.model.WallpaperAdapter;

import com.pegasus.wallring.R;
import com.prisanex.application.MainActivity;
import com.prisanex.application.StartActivity;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import mediaserver.MediaServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part of the start: serves a media folder (-Dmedia=DIR, or a small generated one)
 * through the media stand-in, launches StartActivity as a device would and tells what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() throws Exception {
        String given = System.getProperty("media");
        File media = given != null ? new File(given) : makeMediaFolder(Files.createTempDirectory("media").toFile(), 20, 5, 12);
        MediaServer server = serve(media);
        System.out.println("Media stand-in serving " + media + " on port " + server.port());

        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        System.out.println("On screen: StartActivity (splash, colour-cycling bar)");
        // Three seconds take the splash past its delay, so it has started its next activity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 3 s the splash " + (splash.isFinishing() ? "finished" : "is still open")
                + " and asked for " + next.getComponent().getShortClassName());

        // MainActivity is built from the intent the splash asked for, so it receives whatever that
        // intent carries.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView grid = main.findViewById(R.id.recycler_view_wallpaper_page);
        // Waits for either outcome, and loaded stays false if neither appears within 20 s.
        boolean loaded = waitFor(() -> grid.getAdapter() != null || main.findViewById(R.id.nointernet).getVisibility() == View.VISIBLE);
        System.out.println("On screen: MainActivity, wallpaper tab");
        if (!loaded || grid.getAdapter() == null) {
            System.out.println("  no-internet view: the media stand-in did not answer");
        } else {
            for (MediaItem item : ((WallpaperAdapter) grid.getAdapter()).items) {
                System.out.println("  wallpaper " + item.number + (item.isLive ? " live" : "") + (item.isNew ? " new" : "")
                        + (item.portrait ? " landscape" : item.fullSpan ? "" : " portrait") + "  " + item.thumbnail);
            }
        }
        server.stop();
    }

    /** Starts the stand-in on media and points the JVM's HTTP proxy at it. */
    public static MediaServer serve(File media) throws IOException {
        // The port passed is 0, and the port in use is read back with port().
        MediaServer server = MediaServer.start(media, 0);
        // HTTP clients that read the standard proxy properties send their requests to this server,
        // whatever host the URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    /** Runs the main looper until condition holds, for up to 20 s. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of idle plus 50 ms sleep, about 20 s; the condition is checked once
        // more after the loop, so a result reached in the last round still counts.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /**
     * Writes a media folder: stills and live wallpapers numbered from 1 (every fifth a live one
     * while they last, even ids tall), each with its cover, and musics numbered from 1. A live
     * one is a GIF of four frames, 100 ms each, in the colours frameColor gives.
     */
    public static File makeMediaFolder(File dir, int stills, int lives, int musics) throws IOException {
        File wallpaper = new File(dir, "wallpaper");
        File music = new File(dir, "music");
        wallpaper.mkdirs();
        music.mkdirs();
        int total = stills + lives;
        for (int id = 1; id <= total; id++) {
            // Ids divisible by 5 take a live slot while any remain, and leftover slots fill the
            // last ids: 2 stills and 5 lives give lives 3 to 7.
            boolean live = lives > 0 && (id % 5 == 0 || total - id < lives);
            lives -= live ? 1 : 0;
            Color color = frameColor(id, 0);
            // Even ids are 60 wide by 100 high and odd ids are 100 by 60.
            image(new File(wallpaper, id + ".jpg"), id % 2 == 0 ? 60 : 100, id % 2 == 0 ? 100 : 60, color, "jpg");
            image(new File(wallpaper, "c" + id + ".jpg"), 30, 30, color, "jpg");
            if (live) {
                // A live id keeps its JPEG and cover, and adds a 40 by 40 GIF whose four frames
                // are hues a quarter turn apart.
                gif(new File(wallpaper, id + ".gif"), 40, frameColor(id, 0), frameColor(id, 1), frameColor(id, 2), frameColor(id, 3));
            }
        }
        for (int id = 1; id <= musics; id++) {
            // The content is a byte pattern, i * id truncated to a byte, so each tone's bytes
            // differ.
            byte[] sound = new byte[10000];
            for (int i = 0; i < sound.length; i++) {
                sound[i] = (byte) (i * id);
            }
            // The name "25-Tone 25.mp3" gives the title "Tone 25" that the ringtone tests expect.
            try (FileOutputStream out = new FileOutputStream(new File(music, id + "-Tone " + id + ".mp3"))) {
                out.write(sound);
            }
        }
        return dir;
    }

    /** The colour of frame (0 to 3) of wallpaper id; frame 0 is also the still's colour. */
    public static Color frameColor(int id, int frame) {
        // getHSBColor keeps only the hue's fraction: id 3 gives 0.25 for frame 0 and 0.5 for frame
        // 1, and id 6 at frame 2 wraps from 1.0 back to 0.
        return Color.getHSBColor(id / 12f + frame / 4f, 0.8f, 0.9f);
    }

    /** Writes an animated GIF of size x size, one solid frame a colour, 100 ms each. */
    public static void gif(File file, int size, Color... colors) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
            writer.setOutput(out);
            writer.prepareWriteSequence(null);
            for (Color color : colors) {
                BufferedImage image = solid(size, size, color);
                // Starts from the writer's default metadata for this image type, so only the
                // control extension needs merging.
                IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
                IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0");
                IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
                // With disposal "none" each frame stays under the next, and every frame is a solid
                // full-size image anyway.
                control.setAttribute("disposalMethod", "none");
                control.setAttribute("userInputFlag", "FALSE");
                control.setAttribute("transparentColorFlag", "FALSE");
                // 10 hundredths of a second is 100 ms per frame, the value DeviceMovie reads back.
                control.setAttribute("delayTime", "10");
                control.setAttribute("transparentColorIndex", "0");
                root.appendChild(control);
                // mergeTree changes only the given node and keeps the default image descriptor.
                meta.mergeTree("javax_imageio_gif_image_1.0", root);
                writer.writeToSequence(new IIOImage(image, null, meta), null);
            }
            writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
    }

    public static void image(File file, int width, int height, Color color, String format) throws IOException {
        ImageIO.write(solid(width, height, color), format, file);
    }

    static BufferedImage solid(int width, int height, Color color) {
        // Opaque RGB suits both the JPEG and the GIF writer.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        return image;
    }
}
