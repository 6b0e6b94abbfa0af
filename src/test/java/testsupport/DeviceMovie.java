/*
 * Robolectric shadow of android.graphics.Movie. decodeStream reads the whole stream, decodes it
 * with ImageIO's GIF reader and keeps one full-screen Bitmap per composed frame with the time that
 * frame ends. It returns null for a null stream, a failed decode or a GIF without frames. setTime
 * clamps a playhead to the duration, and draw shows the frame whose span holds it. width, height
 * and duration report the logical screen size and the last frame's end.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stands in for a device's GIF decoder behind android.graphics.Movie, which Robolectric lacks
 * (its decodeStream gives null): a shadow that decodes the GIF's frames and delays with the JDK's
 * ImageIO reader and draws the frame at the set time. Registered in robolectric.properties.
 */
@Implements(Movie.class)
public class DeviceMovie {
    /**
     * Name of the JDK's native GIF image metadata tree, which holds each frame's position and
     * timing.
     */
    private static final String FORMAT = "javax_imageio_gif_image_1.0";

    /**
     * time is the playhead set by setTime, and it stays 0 until the first call.
     */
    private int width, height, time;
    private final List<Bitmap> frames = new ArrayList<>();
    /** The time each frame ends, in ms from the start. */
    private final List<Integer> ends = new ArrayList<>();

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        if (is == null) {
            return null;
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        // The whole input is buffered first, so the caller's stream is read to its end.
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(is.readAllBytes()))) {
            reader.setInput(in);
            // ReflectionHelpers reaches Movie's constructor that takes a long, and Shadow.extract
            // returns the DeviceMovie Robolectric attached to the new object.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
            DeviceMovie shadow = Shadow.extract(movie);
            shadow.decode(reader);
            return shadow.frames.isEmpty() ? null : movie;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            reader.dispose();
        }
    }

    /** Composes each frame on the logical screen, as the GIF's positions and disposal methods say. */
    private void decode(ImageReader reader) throws IOException {
        IIOMetadataNode screenSize = child((IIOMetadataNode) reader.getStreamMetadata()
                .getAsTree("javax_imageio_gif_stream_1.0"), "LogicalScreenDescriptor");
        width = Integer.parseInt(screenSize.getAttribute("logicalScreenWidth"));
        height = Integer.parseInt(screenSize.getAttribute("logicalScreenHeight"));
        // ARGB, so disposal to background can clear pixels to transparent.
        BufferedImage screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = screen.createGraphics();
        int count = reader.getNumImages(true);
        for (int i = 0; i < count; i++) {
            BufferedImage image = reader.read(i);
            IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree(FORMAT);
            IIOMetadataNode place = child(meta, "ImageDescriptor");
            IIOMetadataNode control = child(meta, "GraphicControlExtension");
            int left = Integer.parseInt(place.getAttribute("imageLeftPosition"));
            int top = Integer.parseInt(place.getAttribute("imageTopPosition"));
            // A frame without a control extension is treated as disposal "none" with no delay.
            String disposal = control == null ? "none" : control.getAttribute("disposalMethod");
            // The screen is saved before drawing, and only when the frame asks to be undone
            // afterwards.
            int[] before = disposal.equals("restoreToPrevious") ? screen.getRGB(0, 0, width, height, null, 0, width) : null;

            g.drawImage(image, left, top, null);
            int[] pixels = screen.getRGB(0, 0, width, height, null, 0, width);
            frames.add(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
            // delayTime counts hundredths of a second: "10" becomes 100 ms.
            int delay = control == null ? 0 : Integer.parseInt(control.getAttribute("delayTime")) * 10;
            // Ends are cumulative, because duration() is the last end stored so far: four frames
            // of 100 ms give 100, 200, 300 and 400.
            ends.add(duration() + delay);

            // Disposal runs after the frame was captured, so it changes only what the next frame
            // is drawn over.
            if (disposal.equals("restoreToBackgroundColor")) {
                g.setComposite(AlphaComposite.Clear);
                g.fillRect(left, top, image.getWidth(), image.getHeight());
                g.setComposite(AlphaComposite.SrcOver);
            } else if (disposal.equals("restoreToPrevious")) {
                screen.setRGB(0, 0, width, height, before, 0, width);
            }
        }
        g.dispose();
    }

    /**
     * Returns the first direct child with that name, or null.
     */
    private static IIOMetadataNode child(IIOMetadataNode node, String name) {
        for (int i = 0; i < node.getLength(); i++) {
            if (node.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) node.item(i);
            }
        }
        return null;
    }

    @Implementation
    protected int width() {
        return width;
    }

    @Implementation
    protected int height() {
        return height;
    }

    @Implementation
    protected int duration() {
        return ends.isEmpty() ? 0 : ends.get(ends.size() - 1);
    }

    @Implementation
    protected boolean setTime(int relativeMilliseconds) {
        // With a duration of 400, setTime(450) stores 400 and setTime(-5) stores 0; the result
        // says whether the stored time changed.
        int clamped = Math.max(0, Math.min(relativeMilliseconds, duration()));
        boolean changed = clamped != time;
        time = clamped;
        return changed;
    }

    /** Draws the frame shown at the set time, its top left corner at (x, y). */
    @Implementation
    protected void draw(Canvas canvas, float x, float y) {
        int frame = 0;
        // Picks the first frame whose end is after the time, or the last frame: with ends 100,
        // 200, 300 and 400, time 0 gives frame 0, time 100 gives frame 1 and time 400 gives frame
        // 3.
        while (frame < frames.size() - 1 && ends.get(frame) <= time) {
            frame++;
        }
        canvas.drawBitmap(frames.get(frame), x, y, null);
    }
}
